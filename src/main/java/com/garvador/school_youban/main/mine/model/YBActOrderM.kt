package com.garvador.school_youban.main.mine.model

import com.google.gson.annotations.SerializedName

/**
 * 描述: 活动订单（实物领取详情）
 */
data class YBActOrderM(
    @SerializedName("id") var id: Int? = null,
    @SerializedName("trackingNumber") var trackingNumber: String? = null,
    @SerializedName("company") var company: String? = null,
    @SerializedName("receiver") var receiver: String? = null,
    @SerializedName("province") var province: String? = null,
    @SerializedName("city") var city: String? = null,
    @SerializedName("area") var area: String? = null,
    @SerializedName("address") var address: String? = null,
    @SerializedName("phone") var phone: String? = null,
    @SerializedName("commodityName") var commodityName: String? = null,
    @SerializedName("title") var title: String? = null,
    @SerializedName("commodityImg") var commodityImg: String? = null
)
