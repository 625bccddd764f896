/*
 * Gson binds a fans statistics JSON object into three nullable Day snapshots, read from the keys
 * today, total and yesterday.
 */
package com.garvador.school_youban.main.tab_fragment.model

import com.google.gson.annotations.SerializedName

/**
 * 描述: 我的-粉丝
 */
data class YBMyFansM(
        @SerializedName("today")
        var today: Day? = null,
        @SerializedName("total")
        var total: Day? = null,
        @SerializedName("yesterday")
        var yesterday: Day? = null
) {
    /**
     * Holds the subscribe, unsubscribe and totalcount counts for one period, and any count stays
     * null when its JSON key is absent.
     */
    data class Day(
            @SerializedName("subscribe")
            var subscribe: Int? = null,
            @SerializedName("totalcount")
            var totalcount: Int? = null,
            @SerializedName("unsubscribe")
            var unsubscribe: Int? = null
    )
}
