/*
 * Gson model read two ways: YBStorySubActivity uses only columnUnitList from each column's
 * response, while YBUnitDetailBaseActivity reads all three fields from a unit detail response.
 */
package com.garvador.school_youban.main.home.model

import com.google.gson.annotations.SerializedName

/**
 * 描述: 专栏详情与单元列表
 */
data class YBModuleUnitInfoM(
    @SerializedName("specialColumn") var specialColumn: SpecialColumn? = null,
    @SerializedName("columnUnitList") var columnUnitList: List<ColumnUnit>? = null,
    /** The unit asked for (unit detail only). */
    @SerializedName("columnUnit") var columnUnit: ColumnUnit? = null
) {
    /**
     * A separate type from YBModuleInfoM.SpecialColumn with an extra details field, so one cannot
     * be passed where the other is expected.
     */
    data class SpecialColumn(
        @SerializedName("sId") var sId: Int? = null,
        @SerializedName("covername") var covername: String? = null,
        @SerializedName("specialColumnName") var specialColumnName: String? = null,
        @SerializedName("introduction") var introduction: String? = null,
        @SerializedName("details") var details: String? = null
    )

    /** unitType 1 is audio, anything else video. */
    data class ColumnUnit(
        @SerializedName("suId") var suId: Int? = null,
        @SerializedName("title") var title: String? = null,
        @SerializedName("unitCovername") var unitCovername: String? = null,
        @SerializedName("readCount") var readCount: Int? = 0,
        @SerializedName("unitType") var unitType: Int? = null,
        @SerializedName("url") var url: String? = null
    )
}
