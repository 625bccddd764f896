/*
 * Gson model of the banner reply; YBStorage.banners also saves this whole object as JSON between
 * launches.
 */
package com.garvador.school_youban.main.tab_fragment.model

import com.google.gson.annotations.SerializedName

/**
 * 描述: 轮播图。configAdvertLocation 0 是首页；keyCode 是点击后的路由
 */
data class YBBannerListM(
    @SerializedName("bannerList") var bannerList: List<Banner>? = null
) {
    /**
     * A key absent from the JSON leaves its field null, so every reader must allow for null.
     */
    data class Banner(
        @SerializedName("id") var id: Int? = null,
        @SerializedName("title") var title: String? = null,
        @SerializedName("imgPath") var imgPath: String? = null,
        @SerializedName("keyCode") var keyCode: String? = null,
        @SerializedName("configAdvertLocation") var configAdvertLocation: Int? = null
    )
}
