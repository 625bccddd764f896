/*
 * Gson model of versions; each Version carries version and versionName1 strings, null when the
 * JSON omits them.
 */
package com.garvador.school_youban.main.home.model

import com.google.gson.annotations.SerializedName

/**
 * 描述: 听书-教材版本
 */
data class YBListenM(
    @SerializedName("versionInfoList") var versionInfoList: List<Version>? = null
) {
    data class Version(
        @SerializedName("version") var version: String? = null,
        @SerializedName("versionName1") var versionName1: String? = null
    )
}
