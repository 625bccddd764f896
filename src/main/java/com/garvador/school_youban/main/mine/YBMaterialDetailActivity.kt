/*
 * Shows the detail of one order, either an activity order or a regular order, depending on an
 * intent flag. initView reads the order id and the activity flag from the intent, then calls
 * requestForDetail. That method fetches the order list from the matching endpoint, parses it into
 * the matching model and keeps one entry in order or actOrder. refreshView then fills a single
 * shared set of views from whichever model isAct selects. The flag is set once, before the
 * request, and every later step reads it, so the endpoint, the model type and the display branch
 * always agree.
 */
package com.garvador.school_youban.main.mine

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.GsonUtils
import com.bumptech.glide.Glide
import com.garvador.school_youban.R
import com.garvador.school_youban.base.YBBaseActivity
import com.garvador.school_youban.config.Api
import com.garvador.school_youban.main.mine.model.YBActOrderM
import com.garvador.school_youban.main.mine.model.YBMyOrderM
import com.garvador.school_youban.utils.YBStorage
import com.garvador.school_youban.utils.network.Network
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle

class YBMaterialDetailActivity : YBBaseActivity() {
    /**
     * Filled from the "ID" extra and sent as the orderId request parameter; a missing extra gives
     * 0.
     */
    private var orderId: Int? = 0

    /**
     * Chooses the endpoint, the parsed model and the refreshView branch; it is only assigned in
     * initView.
     */
    private var isAct = false
    /**
     * Only one of order and actOrder is filled, according to isAct; the other stays null.
     */
    private var order: YBMyOrderM? = null
    private var actOrder: YBActOrderM? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_material_detail
    }

    override fun initView() {
        super.initView()
        // Both extras must be read before requestForDetail runs, because the request and the
        // parsing depend on them.
        orderId = intent.getIntExtra("ID", 0)
        isAct = intent.getBooleanExtra("ISACTIVITY", false)


        findViewById<ImageView>(R.id.iv_nav_back).setOnClickListener {
            finish()
        }
        val title: TextView = findViewById(R.id.tv_nav_title)
        title.text = "查看详情"

        requestForDetail()
    }


    /**
     * Sends a GET with the stored userId and the orderId, bound to this activity's lifecycle
     * through rxlifecycle. On success it parses the result and calls refreshView. On error it only
     * hides the loading state, so the views keep their layout defaults.
     */
    private fun requestForDetail() {
        showLoading()
        Network.get(
            if (isAct) Api.getActivityGoodsList else Api.getMyOrders,
            mapOf(
                "userId" to YBStorage.userId,
                "orderId" to orderId
            ),
            String::class.java
        ).bindToLifecycle(this)
            .subscribe({
                dismissLoading()
                // Activity orders keep the first element of the list. For example, a two-item
                // array yields its first item, and "{}" becomes "[]", which yields null.
                if (isAct) {
                    // anything that is not a JSON array is treated as an empty list
                    actOrder = GsonUtils.fromJson<List<YBActOrderM>>(
                        it.checkResult?.resultObject?.let { json -> if (json.startsWith("[")) json else "[]" }
                            ?: "",
                        GsonUtils.getListType(YBActOrderM::class.java)
                    ).firstOrNull()
                } else {
                    // Regular orders keep the first entry whose giftType is 1 and ignore all
                    // others; if no entry matches, order becomes null.
                    order = GsonUtils.fromJson<List<YBMyOrderM>>(
                        it.checkResult?.resultObject?.let { json -> if (json.startsWith("[")) json else "[]" }
                            ?: "",
                        GsonUtils.getListType(YBMyOrderM::class.java)
                    ).find { order ->
                        order.giftType == 1
                    }
                }
                // Runs even when nothing matched; every text then receives null and the logistics
                // row is hidden.
                refreshView()
            }, {
                dismissLoading()
            })
    }

    /**
     * The address is built by concatenating province, city, area and address, with each null part
     * replaced by an empty string. For example, "A", null, "C", "D" gives "ACD".
     */
    private fun refreshView() {
        if (isAct) {
            // The logistics row is shown only when a non-empty tracking number exists.
            findViewById<LinearLayout>(R.id.ll_post).visibility =
                if (actOrder?.trackingNumber.isNullOrEmpty()) View.GONE else View.VISIBLE
            findViewById<TextView>(R.id.tv_post_name).text = actOrder?.company
            findViewById<TextView>(R.id.tv_post_number).text = actOrder?.trackingNumber
            findViewById<TextView>(R.id.tv_user_name).text = actOrder?.receiver
            findViewById<TextView>(R.id.tv_user_address).text =
                "${actOrder?.province ?: ""}${actOrder?.city ?: ""}${actOrder?.area ?: ""}${actOrder?.address ?: ""}"
            findViewById<TextView>(R.id.tv_user_mobile).text = actOrder?.phone
            // Activity orders always display a count of 1.
            findViewById<TextView>(R.id.tv_goods_count).text = "x1"
            findViewById<TextView>(R.id.tv_goods_name).text = actOrder?.commodityName
            findViewById<TextView>(R.id.tv_goods_memo).text = actOrder?.title
            Glide.with(findViewById<QMUIRadiusImageView>(R.id.iv_goods_preview)).load(
                Api.imageUrl(
                    actOrder?.commodityImg
                )
            )
                .into(findViewById<QMUIRadiusImageView>(R.id.iv_goods_preview))
            // Activity orders have no points total, so the summary line is hidden.
            findViewById<TextView>(R.id.tv_total).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ll_post).visibility =
                if (order?.trackingNumber.isNullOrEmpty()) View.GONE else View.VISIBLE
            findViewById<TextView>(R.id.tv_post_name).text = order?.company
            findViewById<TextView>(R.id.tv_post_number).text = order?.trackingNumber
            findViewById<TextView>(R.id.tv_user_name).text =
                order?.userAddress?.receiver
            findViewById<TextView>(R.id.tv_user_address).text =
                "${order?.userAddress?.province ?: ""}${order?.userAddress?.city ?: ""}${order?.userAddress?.area ?: ""}${order?.userAddress?.address ?: ""}"
            findViewById<TextView>(R.id.tv_user_mobile).text =
                order?.userAddress?.phone
            findViewById<TextView>(R.id.tv_goods_count).text =
                "x${order?.orderNum ?: 0}"
            findViewById<TextView>(R.id.tv_goods_name).text =
                order?.commodity?.title
            findViewById<TextView>(R.id.tv_goods_memo).text =
                order?.commodity?.simpleText
            Glide.with(findViewById<QMUIRadiusImageView>(R.id.iv_goods_preview))
                .load(
                    Api.imageUrl(
                        order?.commodity?.icon2
                    )
                )
                .into(findViewById<QMUIRadiusImageView>(R.id.iv_goods_preview))
            // For example, orderNum 2 and integral 300 yield an item count of 2 and a points total
            // of 300 in this summary string.
            findViewById<TextView>(R.id.tv_total).text =
                "共${order?.orderNum ?: 0}件商品，合计${order?.integral ?: 0}积分"
            findViewById<TextView>(R.id.tv_total).visibility = View.VISIBLE
        }
    }
}
