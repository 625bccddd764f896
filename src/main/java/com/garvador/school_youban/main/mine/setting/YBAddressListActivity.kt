/*
 * Lists the current user's addresses from getAddressList, keyed by YBStorage.userId, and reloads
 * after the edit screen reports a save. Outside choose mode no item click listener is set, so
 * tapping a row does nothing.
 */
package com.garvador.school_youban.main.mine.setting

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garvador.school_youban.R
import com.garvador.school_youban.base.YBBaseActivity
import com.garvador.school_youban.config.Api
import com.garvador.school_youban.main.mine.model.YBAddressM
import com.garvador.school_youban.utils.YBStorage
import com.garvador.school_youban.utils.network.Network
import com.garvador.school_youban.utils.showError
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import kotlinx.android.synthetic.main.activity_address_list.*
import org.jetbrains.anko.startActivityForResult

/**
 * The user's delivery addresses. With "ISCHOOSE" true a tapped address is returned as
 * RESULT_OK with its id in "ID" (Int).
 */
class YBAddressListActivity : YBBaseActivity() {

    private val list = mutableListOf<YBAddressM>()
    private lateinit var mAdapter: BaseQuickAdapter<YBAddressM, BaseViewHolder>

    override fun getLayoutId() = R.layout.activity_address_list

    override fun initView() {
        super.initView()
        val isChoose = intent.getBooleanExtra("ISCHOOSE", false)
        iv_nav_back.setOnClickListener { finish() }
        tv_nav_title.text = if (isChoose) "选择收货地址" else "收货地址"
        mAdapter = object : BaseQuickAdapter<YBAddressM, BaseViewHolder>(R.layout.item_address, list) {
            override fun convert(helper: BaseViewHolder, item: YBAddressM?) {
                // Null parts of the address become empty strings; e.g. province A, city null, area
                // C, address D shows "ACD". The default badge is visible only for isDefault 1.
                helper.setText(R.id.tv_name, item?.receiver)
                    .setText(R.id.tv_mobile, item?.phone)
                    .setText(R.id.tv_address, "${item?.province ?: ""}${item?.city ?: ""}${item?.area ?: ""}${item?.address ?: ""}")
                    .setGone(R.id.tv_default, item?.isDefault == 1)
            }
        }
        if (isChoose) {
            mAdapter.setOnItemClickListener { _, _, i ->
                setResult(RESULT_OK, Intent().putExtra("ID", list[i].id ?: 0))
                finish()
            }
        }
        rcv_list.layoutManager = LinearLayoutManager(this)
        mAdapter.bindToRecyclerView(rcv_list)
        // The empty view shows whenever list is empty, including before the first response
        // arrives.
        mAdapter.setEmptyView(R.layout.item_no_data, rcv_list)
        // The request code 1001 is not checked on return; onActivityResult looks only at the
        // result code.
        btn_add.setOnClickListener { startActivityForResult<YBAddressEditActivity>(1001) }
        requestForList()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // YBAddressEditActivity answers 1002 once the address is saved.
        if (resultCode == 1002) requestForList()
    }

    /**
     * Runs on open and after each save; each call replaces the whole list, so repeated loads never
     * duplicate rows.
     */
    private fun requestForList() {
        showLoading()
        Network.getList(Api.getAddressList, mapOf("userId" to YBStorage.userId), YBAddressM::class.java)
            .bindToLifecycle(this)
            .subscribe({ result ->
                dismissLoading()
                list.clear()
                list.addAll(result.checkResult?.resultObject ?: emptyList())
                mAdapter.notifyDataSetChanged()
            }, { e ->
                dismissLoading()
                showError(e.localizedMessage)
            })
    }
}
