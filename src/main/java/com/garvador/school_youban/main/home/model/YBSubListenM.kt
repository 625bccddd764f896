/*
 * Gson model listing VersionInfo entries. Every field is nullable and stays null when its key is
 * missing, so readers must null-check grade and the strings.
 */
package com.garvador.school_youban.main.home.model

import com.google.gson.annotations.SerializedName

/**
 * 描述: 听书-版本下的年级册次
 */
data class YBSubListenM(
    @SerializedName("versionInfoList") var versionInfoList: List<VersionInfo>? = null
) {
    data class VersionInfo(
        @SerializedName("version") var version: String? = null,
        @SerializedName("grade") var grade: Int? = null,
        @SerializedName("unitLevel") var unitLevel: String? = null,
        @SerializedName("textbookCoverName") var textbookCoverName: String? = null
    )
}
