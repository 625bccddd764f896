/*
 * Gson reads the withdrawal rule array from the JSON key withdrawProblemList into the property
 * named list, which stays null when that key is missing.
 */
package com.garvador.school_youban.main.tab_fragment.model

import com.google.gson.annotations.SerializedName

/**
 * 描述: 我的-我的钱包-提现规则列表
 */
data class YBRuleM(
        @SerializedName("withdrawProblemList")
        var list: List<Rule>? = null
) {
    /**
     * One withdrawal rule entry whose fields all default to null; sort and status are bound as raw
     * integers, and this class applies no ordering or filtering.
     */
    data class Rule(
            @SerializedName("content")
            var content: String? = null,
            @SerializedName("id")
            var id: Int? = null,
            @SerializedName("imgPath")
            var imgPath: String? = null,
            @SerializedName("partenCode")
            var partenCode: String? = null,
            @SerializedName("sort")
            var sort: Int? = null,
            @SerializedName("status")
            var status: Int? = null,
            @SerializedName("title")
            var title: String? = null
    )
}
