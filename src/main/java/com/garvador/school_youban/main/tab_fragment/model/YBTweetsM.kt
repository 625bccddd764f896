package com.garvador.school_youban.main.tab_fragment.model

import com.google.gson.annotations.SerializedName

/**
 * 描述: 头条栏目。sizeCount of the shown column is the page size of the tweets list
 */
data class YBTweetsM(
    @SerializedName("title") var title: String? = null,
    @SerializedName("tweetsColumnList") var tweetsColumnList: List<Column>? = null
) {
    data class Column(
        @SerializedName("id") var id: Int? = null,
        @SerializedName("columnName") var columnName: String? = null,
        @SerializedName("isShow") var isShow: String? = null,
        @SerializedName("sizeCount") var sizeCount: Int? = null
    )
}
