package com.garvador.school_youban.main.tab_fragment.model

import com.google.gson.annotations.SerializedName

/**
 * 描述: 积分兑换商品
 */
data class YBDownloadGoodsListM(
    @SerializedName("id") var id: Int? = null,
    @SerializedName("title") var title: String? = null,
    @SerializedName("simpleText") var simpleText: String? = null,
    @SerializedName("icon2") var icon2: String? = null,
    @SerializedName("integral") var integral: Int? = null,
    @SerializedName("originalPrice") var originalPrice: Int? = 0
)
