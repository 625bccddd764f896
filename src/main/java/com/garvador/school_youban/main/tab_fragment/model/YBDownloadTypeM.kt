/*
 * Gson model of a type entry holding a nested list of labels. Each field binds to the JSON key in
 * its annotation, so the keys "lablelist" and "lableName" must keep that spelling even though the
 * Kotlin property names differ.
 */
package com.garvador.school_youban.main.tab_fragment.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so keys missing from the JSON stay null.
 */
data class YBDownloadTypeM (

    @SerializedName("createTime") var createTime : String? = null,
    @SerializedName("groupid") var groupid : String? = null,
    @SerializedName("id") var id : Int? = null,
    @SerializedName("lablelist") var labelList : List<Label>? = null,
    @SerializedName("sort") var sort : Int? = null,
    @SerializedName("status") var status : Int? = null,
    @SerializedName("typeName") var typeName : String? = null

) {

    /**
     * A label points back to its parent type through dataTypeId.
     */
    data class Label (

        @SerializedName("createTime") var createTime : String? = null,
        @SerializedName("dataTypeId") var dataTypeId : Int? = null,
        @SerializedName("id") var id : Int? = null,
        @SerializedName("lableName") var labelName : String? = null,
        @SerializedName("sort") var sort : Int? = null,
        @SerializedName("status") var status : Int? = null,
        @SerializedName("typeName") var typeName : String? = null

    )
}
