/*
 * Gson model of one home-screen group of apps; each App carries four picture links plus a keyCode
 * and appKey, matching the two arguments that startActivityByKeyCode routes on.
 */
package com.garvador.school_youban.main.tab_fragment.model

import com.google.gson.annotations.SerializedName

/**
 * 描述: 应用分组。isShow/isShowName are "Y" or "N"; showStyle "1".."5" is the column count and
 * picks the App picture
 */
data class YBHomeAppsM(
    @SerializedName("name") var name: String? = null,
    @SerializedName("isShow") var isShow: String? = null,
    @SerializedName("isShowName") var isShowName: String? = null,
    @SerializedName("showStyle") var showStyle: String? = null,
    @SerializedName("appList") var appList: List<App>? = null
) {
    /**
     * Every field is a nullable string, so a missing picture or route arrives as null rather than
     * as an empty string.
     */
    data class App(
        @SerializedName("name") var name: String? = null,
        @SerializedName("pic1") var pic1: String? = null,
        @SerializedName("pic2") var pic2: String? = null,
        @SerializedName("pic3") var pic3: String? = null,
        @SerializedName("pic4") var pic4: String? = null,
        @SerializedName("keyCode") var keyCode: String? = null,
        @SerializedName("appKey") var appKey: String? = null
    )
}
