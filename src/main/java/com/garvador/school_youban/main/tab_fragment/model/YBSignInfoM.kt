package com.garvador.school_youban.main.tab_fragment.model

import com.google.gson.annotations.SerializedName

/**
 * 描述: 签到信息
 */
data class YBSignInfoM(
        @SerializedName("signSize")
        var signSize: Int?,
        @SerializedName("signTotalCount")
        var signTotalCount: Int?,
        @SerializedName("signMaxDate")
        var signMaxDate: String?,
        @SerializedName("coinRule")
        var coinRule: String?
)
