package com.garvador.school_youban.main.exchange.model

import com.google.gson.annotations.SerializedName

/**
 * 描述: 资料下载详情
 */
data class YBInfoDetailM(
    @SerializedName("id") var id: Int? = null,
    @SerializedName("title") var title: String? = null,
    @SerializedName("createTime") var createTime: String? = null,
    @SerializedName("downloadCount") var downloadCount: Int? = null,
    @SerializedName("instructionsImg") var instructionsImg: String? = null,
    @SerializedName("url") var url: String? = null,
    @SerializedName("urlCode") var urlCode: String? = null,
    @SerializedName("isPay") var isPay: Int? = null,
    @SerializedName("exchangePoints") var exchangePoints: Int? = null
)
