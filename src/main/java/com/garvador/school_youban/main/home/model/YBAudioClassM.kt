/*
 * Gson model holding a list of words libraries; each field defaults to null, so missing JSON keys
 * stay null.
 */
package com.garvador.school_youban.main.home.model

import com.google.gson.annotations.SerializedName

/**
 * 描述: 课文音频分类与单词库
 */
data class YBAudioClassM(
    @SerializedName("wordsLibraryList") var wordsLibraryList: List<WordsLibrary>? = null
) {
    data class WordsLibrary(
        @SerializedName("id") var id: Int? = null,
        @SerializedName("words") var words: String? = null
    )
}
