/*
 * Shows the customer-service contacts loaded from the network as a list, each with a title, WeChat
 * number and QR image. initView starts the request, sets up the back button and title, and binds
 * an adapter over list. The response then refills that same list in place and notifies the
 * adapter. Tapping a row's copy area puts its WeChat number on the clipboard.
 */
package com.garvador.school_youban.main.mine

import android.content.ClipData
import android.content.ClipboardManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garvador.school_youban.R
import com.garvador.school_youban.base.YBBaseActivity
import com.garvador.school_youban.config.Api
import com.garvador.school_youban.main.mine.model.YBCusServiceM
import com.garvador.school_youban.utils.loadImageUrl
import com.garvador.school_youban.utils.network.Network
import com.garvador.school_youban.utils.showError
import com.garvador.school_youban.utils.showInfo
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle

class YBCustomerServiceActivity :  YBBaseActivity(){

    /**
     * The adapter holds this exact list object, so it is cleared and refilled rather than
     * reassigned.
     */
    private var list:MutableList<YBCusServiceM.Customer> = mutableListOf()
    private lateinit var mAdapter: BaseQuickAdapter<YBCusServiceM.Customer, BaseViewHolder>

    override fun getLayoutId(): Int = R.layout.activity_customer_service

    override fun initView() {
        super.initView()
        reqestForInfo()
        findViewById<ImageView>(R.id.iv_nav_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_nav_title).text = "客服"
        mAdapter = object: BaseQuickAdapter<YBCusServiceM.Customer, BaseViewHolder>(
            R.layout.item_cus_service,list){
            override fun convert(helper: BaseViewHolder, item: YBCusServiceM.Customer?) {
                val ivCode = helper.setText(R.id.tv_title,item?.title)
                    .setText(R.id.tv_wx_number,item?.wechatNum)
                    .addOnClickListener(R.id.ll_copy)
                    .getView<ImageView>(R.id.iv_code)
                ivCode.loadImageUrl(Api.imageUrl(item?.imgPath))
            }
        }
        findViewById<RecyclerView>(R.id.rcv_list).layoutManager = LinearLayoutManager(this,RecyclerView.VERTICAL,false)
        mAdapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.rcv_list))
        // i is the row position, which matches list order because the adapter shows list directly;
        // a null number is copied as an empty string.
        mAdapter.setOnItemChildClickListener { adapter, view, i ->
            val cm: ClipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            cm.setPrimaryClip(ClipData.newPlainText("Label", list[i].wechatNum ?: ""))
            showInfo("复制成功")
        }
    }

    private fun reqestForInfo() {
        showLoading()
        Network.get(Api.customerService, mapOf("partenCode" to Api.partenCode), YBCusServiceM::class.java)
            .bindToLifecycle(this)
            .subscribe({ result ->
                dismissLoading()
                list.clear()
                // A missing checkResult, resultObject or customerList leaves the list empty.
                list.addAll(result.checkResult?.resultObject?.customerList ?: emptyList())
                mAdapter.notifyDataSetChanged()
            },{ e->
                dismissLoading()
                // On failure the loading indicator is closed first, and the list keeps its
                // previous contents.
                showError(e.localizedMessage)
            })
    }
}
