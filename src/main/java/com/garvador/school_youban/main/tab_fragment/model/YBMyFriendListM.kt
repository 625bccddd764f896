package com.garvador.school_youban.main.tab_fragment.model

import com.google.gson.annotations.SerializedName

/**
 * 描述: 好友列表
 */
data class YBMyFriendListM(
        @SerializedName("rowCount")
        var rowCount: Int? = null,
        @SerializedName("userChildList")
        var userChildList: List<Any>? = null
)
