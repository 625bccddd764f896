package com.garvador.school_youban.main.home.model

import com.google.gson.annotations.SerializedName

/**
 * 描述: 课本点读详情（单元与课文）
 */
data class YBBookDetailM(
    @SerializedName("moduleList") var moduleList: List<Modules>? = null
) {
    data class Modules(
        @SerializedName("unitName") var unitName: String? = null,
        @SerializedName("wordsList") var wordsList: List<Words>? = null
    )

    /** Plain class: lessons compare by identity, so equal lessons in two units stay apart. */
    class Words(
        @SerializedName("wordsId") var wordsId: Int? = null,
        @SerializedName("title") var title: String? = null,
        @SerializedName("audio") var audio: String? = null
    )
}
