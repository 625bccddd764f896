package com.garvador.school_youban.main.tab_fragment.model

import com.google.gson.annotations.SerializedName

/**
 * 描述: 资料下载-年级。selected is only the screen's choice, not sent by the server
 */
data class YBDownloadGradeM(
    @SerializedName("id") var id: Int? = null,
    @SerializedName("gradeName") var gradeName: String? = null,
    @SerializedName("sort") var sort: Int? = null,
    @Transient var selected: Boolean? = false
)
