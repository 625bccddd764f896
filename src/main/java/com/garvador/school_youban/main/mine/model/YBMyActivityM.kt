/*
 * Gson model of the user's joined activities. Each MyActivity links the activity from
 * YBActivityListM, the commodity or data item involved, and the participants. Commodity and
 * DataManagerment are also used by YBMyOrderM, so changing their fields changes how both responses
 * parse.
 */
package com.garvador.school_youban.main.mine.model

import com.garvador.school_youban.main.task.model.YBActivityListM
import com.google.gson.annotations.SerializedName

/**
 * 描述: 我的活动（参与的免费领活动）
 */
data class YBMyActivityM(
    @SerializedName("myActivity") var myActivity: List<MyActivity>? = null
) {
    /** status 1 is running; validTime is "yyyy-MM-dd HH:mm:ss". */
    data class MyActivity(
        @SerializedName("id") var id: Int? = null,
        @SerializedName("activityId") var activityId: Int? = null,
        @SerializedName("orderId") var orderId: Int? = null,
        @SerializedName("type") var type: Int? = null,
        @SerializedName("status") var status: Int? = null,
        @SerializedName("validTime") var validTime: String? = null,
        @SerializedName("activity") var activity: YBActivityListM.Activity? = null,
        @SerializedName("commodity") var commodity: Commodity? = null,
        @SerializedName("dataManagerment") var dataManagerment: DataManagerment? = null,
        @SerializedName("activityDetailList") var activityDetailList: List<ActivityDetail>? = null
    )

    /**
     * Also the type of YBMyOrderM.commodity; icon1 and icon2 are separate fields, either of which
     * may be null.
     */
    data class Commodity(
        @SerializedName("id") var id: Int? = null,
        @SerializedName("title") var title: String? = null,
        @SerializedName("simpleText") var simpleText: String? = null,
        @SerializedName("icon1") var icon1: String? = null,
        @SerializedName("icon2") var icon2: String? = null
    )

    /**
     * The serialized name must match the server key exactly, or Gson leaves the field null; it is
     * also the type of YBMyOrderM.dataManagerment.
     */
    data class DataManagerment(
        @SerializedName("id") var id: Int? = null,
        @SerializedName("title") var title: String? = null,
        @SerializedName("icon") var icon: String? = null
    )

    /** One helper of the activity; isPromoter 1 marks its starter, winState as toStatusName(). */
    data class ActivityDetail(
        @SerializedName("userId") var userId: Int? = null,
        @SerializedName("nickname") var nickname: String? = null,
        @SerializedName("headimgurl") var headimgurl: String? = null,
        @SerializedName("isPromoter") var isPromoter: Int? = null,
        @SerializedName("winState") var winState: Int? = null
    )
}
