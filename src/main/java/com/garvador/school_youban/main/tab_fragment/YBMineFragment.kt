/*
 * Shows the "mine" tab. initView fills a fixed five-row list, binds it to YBMineAdapter, and then
 * requests the friend list and the fan count one after the other to fill the summary text. The
 * friend-list result is kept in a field while the chain runs, so the final subscriber can combine
 * both responses. The owner sets clickBlock, and the adapter invokes it for two of the options.
 */
package com.garvador.school_youban.main.tab_fragment

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.GsonUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garvador.school_youban.R
import com.garvador.school_youban.base.YBBaseFragment
import com.garvador.school_youban.config.Api
import com.garvador.school_youban.main.mine.YBCustomerServiceActivity
import com.garvador.school_youban.main.mine.setting.YBSettingActivity
import com.garvador.school_youban.main.tab_fragment.model.YBHomeAdapterEntity
import com.garvador.school_youban.main.tab_fragment.model.YBMyFansM
import com.garvador.school_youban.main.tab_fragment.model.YBMyFriendListM
import com.garvador.school_youban.utils.YBStorage
import com.garvador.school_youban.utils.network.Network
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle

import kotlinx.android.synthetic.main.fragment_mine.*

import org.jetbrains.anko.startActivity

class YBMineFragment : YBBaseFragment() {

    /**
     * The host sets this. The adapter calls it with 1 or 3, and while it is null those options do
     * nothing.
     */
    var clickBlock: ((Int) -> Unit)? = null

    private val mDataList = mutableListOf<YBHomeAdapterEntity>()
    private lateinit var mAdapter: BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>

    private var myFriendListM: YBMyFriendListM? = null
    override fun getLayoutId() = R.layout.fragment_mine

    override fun initView() {
        super.initView()
        // Row order is header, option groups 1, 2 and 3, then footer. The second argument is the
        // group number the adapter reads from data.
        mDataList.add(YBHomeAdapterEntity(0))
        mDataList.add(YBHomeAdapterEntity(1,1))
        mDataList.add(YBHomeAdapterEntity(1,2))
        mDataList.add(YBHomeAdapterEntity(1,3))
        mDataList.add(YBHomeAdapterEntity(2))
        setupAdapter()
        requestForInfo()
    }

    private fun setupAdapter() {
        mAdapter = YBMineAdapter(this, mDataList)
        // This handles the footer ids that the adapter registers in its type 2 branch.
        mAdapter.setOnItemChildClickListener { _, view, _ ->
            when (view.id) {
                R.id.ll_call -> requireActivity().startActivity<YBCustomerServiceActivity>()
                R.id.ll_setting -> requireActivity().startActivity<YBSettingActivity>()
            }
        }
        rcv_mine.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        mAdapter.bindToRecyclerView(rcv_mine)
    }

    private fun requestForInfo() {
        showLoading()
        Network.get(Api.getMyFriendList, mapOf("userId" to YBStorage.userId), YBMyFriendListM::class.java)
            .flatMap {
                myFriendListM = it.checkResult?.resultObject
                Network.get(Api.getMyFanseCount, mapOf("userId" to YBStorage.userId), String::class.java)
            }
            .bindToLifecycle(this).subscribe({
                dismissLoading()
                // Anything that is not a JSON object is parsed as an empty object
                var fansStr = it.checkResult?.resultObject ?: "{}"
                // An empty or bare-number result becomes "{}", so total is null and 0 fans are
                // shown.
                if (!fansStr.startsWith("{")) fansStr = "{}"
                val myFansM = GsonUtils.fromJson<YBMyFansM>(fansStr, YBMyFansM::class.java)
                // For example, rowCount 3 and subscribe 5 give "3好友  5粉丝", and a missing value
                // shows 0.
                tv_fans_memo.text = "${myFriendListM?.rowCount ?: 0}好友  ${myFansM?.total?.subscribe ?: 0}粉丝"
            }, {
                dismissLoading()
            })
    }

}
