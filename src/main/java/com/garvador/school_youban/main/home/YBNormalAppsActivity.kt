package com.garvador.school_youban.main.home

import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garvador.school_youban.R
import com.garvador.school_youban.base.YBBaseActivity
import com.garvador.school_youban.config.Api
import com.garvador.school_youban.main.tab_fragment.model.YBHomeAppsM
import com.garvador.school_youban.utils.loadImageUrl
import com.garvador.school_youban.utils.network.Network
import com.garvador.school_youban.utils.showError
import com.garvador.school_youban.utils.startActivityByKeyCode
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import kotlinx.android.synthetic.main.activity_module.*

/** The shown app groups of the location label "KEYCODE"; an app routes by its key code. */
class YBNormalAppsActivity : YBBaseActivity() {

    private val appList = mutableListOf<YBHomeAppsM>()
    private lateinit var mAdapter: BaseQuickAdapter<YBHomeAppsM, BaseViewHolder>

    override fun getLayoutId(): Int = R.layout.activity_module

    override fun initView() {
        super.initView()
        tv_nav_title.text = "更多应用"
        iv_nav_back.setOnClickListener { finish() }
        mAdapter = object : BaseQuickAdapter<YBHomeAppsM, BaseViewHolder>(R.layout.item_home_apps, appList) {
            override fun convert(helper: BaseViewHolder, item: YBHomeAppsM?) {
                helper.setGone(R.id.tv_name, item?.isShowName == "Y").setText(R.id.tv_name, item?.name)
                val rcvApps = helper.getView<RecyclerView>(R.id.rcv_apps)
                // The show style is the column count and picks the picture.
                rcvApps.layoutManager = GridLayoutManager(rcvApps.context, item?.showStyle?.toIntOrNull() ?: 1)
                object : BaseQuickAdapter<YBHomeAppsM.App, BaseViewHolder>(R.layout.item_home_sub_app_small, item?.appList) {
                    override fun convert(helper: BaseViewHolder, app: YBHomeAppsM.App?) {
                        val url = when (item?.showStyle) {
                            "1" -> app?.pic1
                            "2" -> app?.pic2
                            "3" -> app?.pic3
                            else -> app?.pic4
                        }
                        helper.getView<ImageView>(R.id.iv_small).loadImageUrl(Api.imageUrl(url))
                    }
                }.apply {
                    setOnItemClickListener { _, _, i ->
                        val app = item?.appList?.get(i)
                        startActivityByKeyCode(app?.keyCode ?: "", app?.appKey)
                    }
                }.bindToRecyclerView(rcvApps)
            }
        }
        rcv_list.layoutManager = LinearLayoutManager(this)
        mAdapter.bindToRecyclerView(rcv_list)

        showLoading()
        Network.getList(Api.getAppsMsg, mapOf(
            "partenCode" to Api.partenCode, "locationLabel" to intent.getStringExtra("KEYCODE")
        ), YBHomeAppsM::class.java)
            .bindToLifecycle(this)
            .subscribe({
                dismissLoading()
                appList.clear()
                appList.addAll(it.checkResult?.resultObject?.filter { group -> group.isShow == "Y" } ?: emptyList())
                mAdapter.notifyDataSetChanged()
            }, {
                dismissLoading()
                showError(it.localizedMessage)
            })
    }
}
