/*
 * Gson model of one page of headline articles, each with a title, a picture, the url to open and a
 * creation time.
 */
package com.garvador.school_youban.main.tab_fragment.model

import com.google.gson.annotations.SerializedName

/**
 * 描述: 头条文章列表
 */
data class YBTweetsContentM(
    @SerializedName("tweetsList") var tweetsList: List<Tweets>? = null
) {
    /**
     * Absent keys leave these fields null.
     */
    data class Tweets(
        @SerializedName("id") var id: Int? = null,
        @SerializedName("title") var title: String? = null,
        @SerializedName("imgPath") var imgPath: String? = null,
        @SerializedName("url") var url: String? = null,
        @SerializedName("createTime") var createTime: String? = null
    )
}
