/*
 * Gson model of the customer-service list; each Customer carries title, wechatNum and imgPath, all
 * null when omitted.
 */
package com.garvador.school_youban.main.mine.model

import com.google.gson.annotations.SerializedName

/**
 * 描述: 客服列表
 */
data class YBCusServiceM(
    @SerializedName("customerList") var customerList: List<Customer>? = null
) {
    data class Customer(
        @SerializedName("title") var title: String? = null,
        @SerializedName("wechatNum") var wechatNum: String? = null,
        @SerializedName("imgPath") var imgPath: String? = null
    )
}
