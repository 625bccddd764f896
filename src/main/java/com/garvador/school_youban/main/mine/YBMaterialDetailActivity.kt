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
     * Replaced in initView by the "ID" extra, which is sent to the server as orderId.
     */
    private var id_2: Int? = 0

    private var isAct = false
    private var order: YBMyOrderM? = null
    private var actOrder: YBActOrderM? = null
    override fun getLayoutId(): Int {
        return com.garvador.school_youban.R.layout.activity_material_detail
    }

    override fun initView() {
        super.initView()
        // A missing extra gives 0, and the request is still sent with orderId 0.
        this.id_2 = this.intent.getIntExtra("ID", 0)
        // Picks both the endpoint and the model: activity orders go to actOrder, other orders go
        // to order.
        this.isAct = this.intent.getBooleanExtra("ISACTIVITY", false)


        this.findViewById<ImageView>(R.id.iv_nav_back).setOnClickListener {
            this.finish()
        }
        val title: TextView = this.findViewById(R.id.tv_nav_title)
        title.text = "查看详情"

        this.requestForDetail()
    }


    private fun requestForDetail() {
        this.showLoading()
        Network.get(
            if (this.isAct) Api.getActivityGoodsList else Api.getMyOrders,
            mapOf(
                "userId" to YBStorage.userId,
                "orderId" to this.id_2
            ),
            String::class.java
        ).bindToLifecycle(this)
            .subscribe({
                // Loading is dismissed on both the success and the error path, so it never stays
                // on screen.
                this.dismissLoading()
                // Uses the first element only. An empty list leaves actOrder null.
                if (this.isAct) {
                    // anything that is not a JSON array is treated as an empty list
                    this.actOrder = GsonUtils.fromJson<List<YBActOrderM>>(
                        it.checkResult?.resultObject?.let { json -> if (json.startsWith("[")) json else "[]" }
                            ?: "",
                        GsonUtils.getListType(YBActOrderM::class.java)
                    ).firstOrNull()
                } else {
                    // Keeps only the first entry whose giftType is 1. If no entry matches, or the
                    // list is empty, order becomes null.
                    this.order = GsonUtils.fromJson<List<YBMyOrderM>>(
                        it.checkResult?.resultObject?.let { json -> if (json.startsWith("[")) json else "[]" }
                            ?: "",
                        GsonUtils.getListType(YBMyOrderM::class.java)
                    ).find { order ->
                        order.giftType == 1
                    }
                }
                // Runs even when nothing was found, so every field falls back to null, empty text
                // or 0 instead of keeping the layout text.
                this.refreshView()
            }, {
                // A failed request only hides the loading indicator. The views keep whatever the
                // layout set.
                this.dismissLoading()
            })
    }

    private fun refreshView() {
        if (this.isAct) {
            // The shipping row only appears once a non-empty tracking number exists.
            this.findViewById<LinearLayout>(R.id.ll_post).visibility =
                if (this.actOrder?.trackingNumber.isNullOrEmpty()) View.GONE else View.VISIBLE
            this.findViewById<TextView>(R.id.tv_post_name).text = this.actOrder?.company
            this.findViewById<TextView>(R.id.tv_post_number).text = this.actOrder?.trackingNumber
            this.findViewById<TextView>(R.id.tv_user_name).text = this.actOrder?.receiver
            // Address parts are joined with no separator. Missing parts become empty strings, so
            // null never shows.
            this.findViewById<TextView>(R.id.tv_user_address).text =
                "${this.actOrder?.province ?: ""}${this.actOrder?.city ?: ""}${this.actOrder?.area ?: ""}${this.actOrder?.address ?: ""}"
            this.findViewById<TextView>(R.id.tv_user_mobile).text = this.actOrder?.phone
            // Activity orders always show a quantity of one.
            this.findViewById<TextView>(R.id.tv_goods_count).text = "x1"
            this.findViewById<TextView>(R.id.tv_goods_name).text = this.actOrder?.commodityName
            this.findViewById<TextView>(R.id.tv_goods_memo).text = this.actOrder?.title
            Glide.with(this.findViewById<QMUIRadiusImageView>(R.id.iv_goods_preview)).load(
                Api.imageUrl(
                    this.actOrder?.commodityImg
                )
            )
                .into(this.findViewById<QMUIRadiusImageView>(R.id.iv_goods_preview))
            // Activity orders carry no point total, so the summary line is hidden.
            this.findViewById<TextView>(R.id.tv_total).visibility = View.GONE
        } else {
            this.findViewById<LinearLayout>(R.id.ll_post).visibility =
                if (this.order?.trackingNumber.isNullOrEmpty()) View.GONE else View.VISIBLE
            this.findViewById<TextView>(R.id.tv_post_name).text = this.order?.company
            this.findViewById<TextView>(R.id.tv_post_number).text = this.order?.trackingNumber
            this.findViewById<TextView>(R.id.tv_user_name).text =
                this.order?.userAddress?.receiver
            this.findViewById<TextView>(R.id.tv_user_address).text =
                "${this.order?.userAddress?.province ?: ""}${this.order?.userAddress?.city ?: ""}${this.order?.userAddress?.area ?: ""}${this.order?.userAddress?.address ?: ""}"
            this.findViewById<TextView>(R.id.tv_user_mobile).text =
                this.order?.userAddress?.phone
            this.findViewById<TextView>(R.id.tv_goods_count).text =
                "x${this.order?.orderNum ?: 0}"
            this.findViewById<TextView>(R.id.tv_goods_name).text =
                this.order?.commodity?.title
            this.findViewById<TextView>(R.id.tv_goods_memo).text =
                this.order?.commodity?.simpleText
            Glide.with(this.findViewById<QMUIRadiusImageView>(R.id.iv_goods_preview))
                .load(
                    Api.imageUrl(
                        this.order?.commodity?.icon2
                    )
                )
                .into(this.findViewById<QMUIRadiusImageView>(R.id.iv_goods_preview))
            // Missing values show as 0. For example, orderNum 2 and integral 100 give
            // "共2件商品，合计100积分".
            this.findViewById<TextView>(R.id.tv_total).text =
                "共${this.order?.orderNum ?: 0}件商品，合计${this.order?.integral ?: 0}积分"
            this.findViewById<TextView>(R.id.tv_total).visibility = View.VISIBLE
        }
    }
}
