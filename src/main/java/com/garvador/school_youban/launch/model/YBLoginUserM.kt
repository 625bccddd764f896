/*
 * Holds a user record that Gson fills from JSON, each property bound by @SerializedName to the key
 * of the same name.
 */
package com.garvador.school_youban.launch.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable with a null default, so keys missing from the JSON stay null and
 * Kotlin also generates a no-argument constructor. Time values are kept as raw strings, not parsed
 * into dates. A fractional number under an Int key makes Gson fail the whole parse. As a data
 * class it gets equals, hashCode, copy and toString over all 24 properties.
 */
data class YBLoginUserM(
    @SerializedName("appOpenid") var appOpenid: String? = null,
    @SerializedName("city") var city: String? = null,
    @SerializedName("country") var country: String? = null,
    @SerializedName("cutoffTime") var cutoffTime: String? = null,
    @SerializedName("headimgurl") var headimgurl: String? = null,
    @SerializedName("language") var language: String? = null,
    @SerializedName("lastLoginTime") var lastLoginTime: String? = null,
    @SerializedName("memberType") var memberType: Int? = null,
    @SerializedName("money") var money: Int? = null,
    @SerializedName("nickname") var nickname: String? = null,
    @SerializedName("openid") var openid: String? = null,
    @SerializedName("phone") var phone: String? = null,
    @SerializedName("practiceCount") var practiceCount: Int? = null,
    @SerializedName("province") var province: String? = null,
    @SerializedName("regTime") var regTime: String? = null,
    @SerializedName("sex") var sex: Int? = null,
    @SerializedName("starCoin") var starCoin: Int? = null,
    @SerializedName("superiorId") var superiorId: Int? = null,
    @SerializedName("tempWithDraw") var tempWithDraw: Int? = null,
    @SerializedName("userId") var userId: Int? = null,
    @SerializedName("vipLevel") var vipLevel: Int? = null,
    @SerializedName("vipTime") var vipTime: String? = null,
    @SerializedName("isGiveCoin") var isGiveCoin: Int? = null,
    @SerializedName("yearCardCount") var yearCardCount: Int? = null
)
