/*
 * Models a JSON response holding two lists, activityList and unStartactivityList, whose Activity
 * entries may each carry one nested Commodity and one DataManagerment, mapped by Gson through the
 * SerializedName keys. Every property is a nullable var with a default, so Kotlin emits a
 * no-argument constructor that Gson uses. A key absent from the JSON keeps its default, while an
 * explicit JSON null stores null, so readers must still null-check.
 */
package com.garvador.school_youban.main.task.model

import com.google.gson.annotations.SerializedName

/**
 * Both lists default to an empty list, so a response without either key yields an empty list, not
 * null.
 */
data class YBActivityListM (
    @SerializedName("activityList")
    var activityList: List<Activity>? = listOf(),
    @SerializedName("unStartactivityList")
    var unStartactivityList: List<Activity>? = listOf()
) {
    /**
     * Times, widths and paths stay raw strings here, with no parsing or validation done by this
     * class. Its generated equals compares commodity by value but dataManagerment by reference,
     * since DataManagerment is not a data class.
     */
    data class Activity(
        @SerializedName("activityDuration")
        var activityDuration: Int? = 0,
        @SerializedName("background")
        var background: String? = "",
        @SerializedName("comment")
        var comment: String? = "",
        @SerializedName("commentWidth")
        var commentWidth: String? = "",
        @SerializedName("commodity")
        var commodity: Commodity? = Commodity(),
        @SerializedName("commodityId")
        var commodityId: Int? = 0,
        @SerializedName("commodityName")
        var commodityName: String? = "",
        @SerializedName("commonProblem")
        var commonProblem: String? = "",
        @SerializedName("commonProblemWidth")
        var commonProblemWidth: String? = "",
        @SerializedName("dataManagerment")
        var dataManagerment: DataManagerment? = DataManagerment(),
        @SerializedName("description")
        var description: String? = "",
        @SerializedName("detail")
        var detail: String? = "",
        @SerializedName("detailWidth")
        var detailWidth: String? = "",
        @SerializedName("endTime")
        var endTime: String? = "",
        @SerializedName("giftType")
        var giftType: Int? = 0,
        @SerializedName("id")
        var id: Int? = 0,
        @SerializedName("imgPath")
        var imgPath: String? = "",
        @SerializedName("remark")
        var remark: String? = "",
        @SerializedName("rule")
        var rule: String? = "",
        @SerializedName("ruleWidth")
        var ruleWidth: String? = "",
        @SerializedName("sendObject")
        var sendObject: Int? = 0,
        @SerializedName("startTime")
        var startTime: String? = "",
        @SerializedName("title")
        var title: String? = "",
        @SerializedName("url")
        var url: String? = "",
        @SerializedName("userCount")
        var userCount: Int? = 0
    )

    /**
     * All price and integral fields are Int, so a JSON value with a fractional part cannot be held
     * here and would fail to parse rather than round.
     */
    data class Commodity(
        @SerializedName("buyPatterns")
        var buyPatterns: Int? = 0,
        @SerializedName("classify")
        var classify: String? = "",
        @SerializedName("icon1")
        var icon1: String? = "",
        @SerializedName("icon2")
        var icon2: String? = "",
        @SerializedName("id")
        var id: Int? = 0,
        @SerializedName("integral")
        var integral: Int? = 0,
        @SerializedName("integralChange")
        var integralChange: Int? = 0,
        @SerializedName("originalPrice")
        var originalPrice: Int? = 0,
        @SerializedName("originalPriceDiscount")
        var originalPriceDiscount: Int? = 0,
        @SerializedName("referencePrice")
        var referencePrice: Int? = 0,
        @SerializedName("saleNumber")
        var saleNumber: Int? = 0,
        @SerializedName("title")
        var title: String? = ""
    )

    /**
     * As a plain class it gets no generated equals, hashCode, toString or copy, so two instances
     * with identical fields are not equal.
     */
    class DataManagerment(
        @SerializedName("downloadCount")
        var downloadCount: Int? = 0,
        @SerializedName("exchange")
        var exchange: Int? = 0,
        @SerializedName("exchangePoints")
        var exchangePoints: Int? = 0,
        @SerializedName("icon")
        var icon: String? = "",
        @SerializedName("id")
        var id: Int? = 0,
        @SerializedName("instructionsImg")
        var instructionsImg: String? = "",
        @SerializedName("introduction")
        var introduction: String? = "",
        @SerializedName("thumbsupCount")
        var thumbsupCount: Int? = 0,
        @SerializedName("url")
        var url: String? = "",
        @SerializedName("urlCode")
        var urlCode: String? = "",
        @SerializedName("version")
        var version: String? = ""
    )
}
