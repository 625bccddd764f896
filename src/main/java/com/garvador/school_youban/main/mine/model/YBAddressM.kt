package com.garvador.school_youban.main.mine.model

import com.google.gson.annotations.SerializedName

/**
 * 描述: 收货地址。isDefault 1 是默认地址
 */
data class YBAddressM(
    @SerializedName("id") var id: Int? = null,
    @SerializedName("receiver") var receiver: String? = null,
    @SerializedName("phone") var phone: String? = null,
    @SerializedName("province") var province: String? = null,
    @SerializedName("city") var city: String? = null,
    @SerializedName("area") var area: String? = null,
    @SerializedName("address") var address: String? = null,
    @SerializedName("isDefault") var isDefault: Int? = null
)
