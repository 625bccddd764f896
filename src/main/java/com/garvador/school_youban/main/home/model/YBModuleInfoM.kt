/*
 * Gson model for a module response: the module itself, its special columns, and child modules
 * carrying their own column lists. YBStorySubActivity reads moduleInfo.moduleName for its title
 * and iterates specialColumnList.
 */
package com.garvador.school_youban.main.home.model

import com.google.gson.annotations.SerializedName

/**
 * 描述: 模块信息（专栏与子模块）
 */
data class YBModuleInfoM(
    @SerializedName("moduleInfo") var moduleInfo: ModuleInfo? = null,
    @SerializedName("specialColumnList") var specialColumnList: List<SpecialColumn>? = null,
    @SerializedName("childModuleInfoList") var childModuleInfoList: List<ChildModuleInfo>? = null
) {
    data class ModuleInfo(
        @SerializedName("moduleId") var moduleId: Int? = null,
        @SerializedName("moduleName") var moduleName: String? = null
    )

    /**
     * Its specialColumnList is declared MutableList, unlike the top-level one; hasChildModule
     * stays null when the key is absent.
     */
    data class ChildModuleInfo(
        @SerializedName("moduleId") var moduleId: Int? = null,
        @SerializedName("moduleName") var moduleName: String? = null,
        @SerializedName("moduleIcon") var moduleIcon: String? = null,
        @SerializedName("hasChildModule") var hasChildModule: Boolean? = null,
        @SerializedName("specialColumnList") var specialColumnList: MutableList<SpecialColumn>? = null
    )

    /**
     * sId is the key YBStorySubActivity sends to getModuleUnitInfo for each column.
     */
    data class SpecialColumn(
        @SerializedName("sId") var sId: Int? = null,
        @SerializedName("covername") var covername: String? = null,
        @SerializedName("specialColumnName") var specialColumnName: String? = null,
        @SerializedName("introduction") var introduction: String? = null
    )
}
