/*
 * Gson model of one order row. All parameters have defaults, so Gson can use the no-arg
 * constructor: a missing orderNum or integral reads as 0, though an explicit JSON null still gives
 * null. The nested commodity and dataManagerment reuse YBMyActivityM's types.
 */
package com.garvador.school_youban.main.mine.model

import com.google.gson.annotations.SerializedName

/**
 * 描述: 我的订单。giftType 1 是实物，2 是资料下载
 */
data class YBMyOrderM(
    @SerializedName("id") var id: Int? = null,
    @SerializedName("giftType") var giftType: Int? = null,
    @SerializedName("commodityId") var commodityId: Int? = null,
    @SerializedName("orderNum") var orderNum: Int? = 0,
    @SerializedName("integral") var integral: Int? = 0,
    @SerializedName("trackingNumber") var trackingNumber: String? = null,
    @SerializedName("company") var company: String? = null,
    @SerializedName("createTime") var createTime: String? = null,
    @SerializedName("userAddress") var userAddress: UserAddress? = null,
    @SerializedName("commodity") var commodity: YBMyActivityM.Commodity? = null,
    @SerializedName("dataManagerment") var dataManagerment: YBMyActivityM.DataManagerment? = null
) {
    /**
     * The address fields of YBAddressM without id or isDefault.
     */
    data class UserAddress(
        @SerializedName("receiver") var receiver: String? = null,
        @SerializedName("phone") var phone: String? = null,
        @SerializedName("province") var province: String? = null,
        @SerializedName("city") var city: String? = null,
        @SerializedName("area") var area: String? = null,
        @SerializedName("address") var address: String? = null
    )
}
