package com.garvador.school_youban.main.tab_fragment.model

import com.google.gson.annotations.SerializedName

/**
 * 描述: 资料下载列表。createTime is the paging cursor ("dateTime")
 */
data class YBDownloadInfoListM(
    @SerializedName("id") var id: Int? = null,
    @SerializedName("title") var title: String? = null,
    @SerializedName("downloadCount") var downloadCount: Int? = null,
    @SerializedName("exchangePoints") var exchangePoints: Int? = null,
    @SerializedName("createTime") var createTime: String? = null
)
