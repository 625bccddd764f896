/*
 * Shows one commodity, fetched by the "ID" extra, and runs its exchange in two steps. The exchange
 * button opens the address list in choose mode for a result. A chosen address id then places the
 * order, lowers the stored user's points locally and opens the material detail of the new order.
 * The fetched goods is kept in a field because the order needs its id and integral later.
 */
package com.garvador.school_youban.main.exchange

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView
import com.garvador.school_youban.R
import com.garvador.school_youban.base.YBBaseActivity
import com.garvador.school_youban.config.Api
import com.garvador.school_youban.main.mine.YBMaterialDetailActivity
import com.garvador.school_youban.main.mine.setting.YBAddressListActivity
import com.garvador.school_youban.main.tab_fragment.model.YBDownloadGoodsListM
import com.garvador.school_youban.utils.YBStorage
import com.garvador.school_youban.utils.loadImageUrl
import com.garvador.school_youban.utils.network.Network
import com.garvador.school_youban.utils.showError
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * 商品详情（"ID" = 商品 id）：兑换时先选收货地址，再下单，打开订单详情。
 */
class YBGoodsDetailActivity : YBBaseActivity() {
    /**
     * Null until the detail reply arrives; an order placed before then sends a null commodityId
     * and deducts nothing.
     */
    private var goods: YBDownloadGoodsListM? = null

    override fun getLayoutId() = R.layout.activity_goods_detail

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tv_nav_title).text = "商品详情"
        findViewById<ImageView>(R.id.iv_nav_back).setOnClickListener { finish() }
        // Strikes through the original price so it reads as crossed out next to the points price.
        findViewById<TextView>(R.id.tv_price).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        findViewById<TextView>(R.id.btn_exchange).setOnClickListener {
            startActivityForResult<YBAddressListActivity>(CHOOSE_ADDRESS, "ISCHOOSE" to true)
        }
        requestForDetail()
    }

    private fun requestForDetail() {
        showLoading()
        // A missing "ID" extra sends id 0.
        Network.get<YBDownloadGoodsListM>(Api.dataDownloadCommodityDetail, mapOf("id" to intent.getIntExtra("ID", 0)))
            .bindToLifecycle(this)
            .subscribe({
                dismissLoading()
                goods = it.checkResult?.resultObject
                findViewById<ImageView>(R.id.iv_image).loadImageUrl(Api.imageUrl(goods?.icon2))
                findViewById<TextView>(R.id.tv_title).text = goods?.title
                // A missing integral shows as 0 points.
                findViewById<TextView>(R.id.tv_points).text = "${goods?.integral ?: 0}积分"
                findViewById<TextView>(R.id.tv_price).text = "${goods?.originalPrice}元"
                findViewById<TextView>(R.id.tv_simple).text = goods?.simpleText
            }, {
                dismissLoading()
                showError(it.localizedMessage)
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the address chooser places an order; a cancel leaves the page as
        // it is, and a result without data sends addressId 0.
        if (requestCode == CHOOSE_ADDRESS && resultCode == Activity.RESULT_OK) {
            requestForOrder(data?.getIntExtra("ID", 0) ?: 0)
        }
    }

    private fun requestForOrder(addressId: Int) {
        showLoading()
        Network.get<Int>(
            Api.dataDownloadCommodityOrder,
            mapOf("userId" to YBStorage.userId, "commodityId" to goods?.id, "addressId" to addressId)
        ).bindToLifecycle(this)
            .subscribe({
                dismissLoading()
                if (it.checkResult?.resultCode != "0000") {
                    showError(it.checkResult?.resultMessage)
                    return@subscribe
                }
                // Deducts locally: for example, 500 star coins and a 120-point item leave 380. A
                // missing user stays null, and missing values count as 0.
                YBStorage.loginUser = YBStorage.loginUser?.also { u -> u.starCoin = (u.starCoin ?: 0) - (goods?.integral ?: 0) }
                // The reply's resultObject is taken as the new order's id and passed on as "ID".
                startActivity<YBMaterialDetailActivity>("ID" to it.checkResult?.resultObject)
            }, {
                dismissLoading()
                showError(it.localizedMessage)
            })
    }

    companion object {
        /**
         * The request code matched in onActivityResult to tell the address choice apart from other
         * results.
         */
        private const val CHOOSE_ADDRESS = 10003
    }
}
