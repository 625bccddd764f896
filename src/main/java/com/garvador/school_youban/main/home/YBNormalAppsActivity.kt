/*
 * Lists the app groups for the location label in "KEYCODE". The request runs right away in
 * initView and replaces the whole list with the groups whose isShow is "Y". Each app opens through
 * startActivityByKeyCode with its key code and app key.
 */
package com.garvador.school_youban.main.home

import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garvador.school_youban.R
import com.garvador.school_youban.base.YBBaseActivity
import com.garvador.school_youban.config.Api
import com.garvador.school_youban.main.tab_fragment.model.YBHomeAppsM
import com.garvador.school_youban.utils.network.Network
import com.garvador.school_youban.utils.showError
import com.garvador.school_youban.utils.startActivityByKeyCode
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import kotlinx.android.synthetic.main.activity_module.*

/** The shown app groups of the location label "KEYCODE"; an app routes by its key code. */
class YBNormalAppsActivity : YBBaseActivity() {

    // The adapter uses this list directly, so it is cleared and refilled in place rather than
    // replaced.
    private val appList = mutableListOf<YBHomeAppsM>()
    private lateinit var mAdapter: BaseQuickAdapter<YBHomeAppsM, BaseViewHolder>

    override fun getLayoutId(): Int = R.layout.activity_module

    override fun initView() {
        super.initView()
        tv_nav_title.text = "更多应用"
        iv_nav_back.setOnClickListener { finish() }
        mAdapter = object : BaseQuickAdapter<YBHomeAppsM, BaseViewHolder>(R.layout.item_home_apps, appList) {
            // A null item or a null key code routes with an empty key code.
            override fun convert(helper: BaseViewHolder, item: YBHomeAppsM) =
                bindAppGroup(helper, item) { startActivityByKeyCode(it?.keyCode ?: "", it?.appKey) }
        }
        rcv_list.layoutManager = LinearLayoutManager(this)
        mAdapter.bindToRecyclerView(rcv_list)

        showLoading()
        // A missing "KEYCODE" extra sends a null locationLabel.
        Network.getList(Api.getAppsMsg, mapOf(
            "partenCode" to Api.partenCode, "locationLabel" to intent.getStringExtra("KEYCODE")
        ), YBHomeAppsM::class.java)
            .bindToLifecycle(this)
            .subscribe({
                dismissLoading()
                appList.clear()
                // Groups whose isShow is anything other than "Y", including null, are dropped; a
                // missing list leaves the screen empty.
                appList.addAll(it.checkResult?.resultObject?.filter { group -> group.isShow == "Y" } ?: emptyList())
                mAdapter.notifyDataSetChanged()
            }, {
                dismissLoading()
                showError(it.localizedMessage)
            })
    }
}
