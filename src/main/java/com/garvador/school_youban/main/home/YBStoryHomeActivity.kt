/*
 * Shows the story modules in a three-column grid. initData fetches them, replaces the title with
 * the parent module's name and refills the list. Tapping a module opens YBStorySubActivity with
 * the module's id, as a string, under "INDEX".
 */
package com.garvador.school_youban.main.home

import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garvador.school_youban.R
import com.garvador.school_youban.base.YBBaseActivity
import com.garvador.school_youban.config.Api
import com.garvador.school_youban.main.home.model.YBModuleInfoM
import com.garvador.school_youban.utils.loadImageUrl
import com.garvador.school_youban.utils.network.Network
import com.garvador.school_youban.utils.showError
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import kotlinx.android.synthetic.main.activity_module.*
import org.jetbrains.anko.startActivity

/** The story modules; one opens its stories. */
class YBStoryHomeActivity : YBBaseActivity() {

    /**
     * The adapter uses this list directly, so it is cleared and refilled in place and the adapter
     * is then notified.
     */
    private val moduleList = mutableListOf<YBModuleInfoM.ChildModuleInfo>()
    private lateinit var mAdapter: BaseQuickAdapter<YBModuleInfoM.ChildModuleInfo, BaseViewHolder>

    override fun getLayoutId(): Int = R.layout.activity_module

    override fun initView() {
        super.initView()
        tv_nav_title.text = "故事大全"
        iv_nav_back.setOnClickListener { finish() }
        mAdapter = object : BaseQuickAdapter<YBModuleInfoM.ChildModuleInfo, BaseViewHolder>(R.layout.item_module_top, moduleList) {
            override fun convert(helper: BaseViewHolder, item: YBModuleInfoM.ChildModuleInfo?) {
                helper.getView<ImageView>(R.id.iv_head).loadImageUrl(Api.imageUrl(item?.moduleIcon))
                helper.setText(R.id.tv_name, item?.moduleName)
            }
        }
        // The position i indexes moduleList, and moduleId goes out as a String, or as null when it
        // is absent.
        mAdapter.setOnItemClickListener { _, _, i ->
            startActivity<YBStorySubActivity>("INDEX" to moduleList[i].moduleId?.toString())
        }
        rcv_list.layoutManager = GridLayoutManager(this, 3)
        mAdapter.bindToRecyclerView(rcv_list)
    }

    override fun initData() {
        super.initData()
        showLoading()
        // Sent without a parameter map.
        Network.get(Api.getStoryModules, null, YBModuleInfoM::class.java)
            .bindToLifecycle(this)
            .subscribe({
                dismissLoading()
                // Falls back to the default title when the reply has no parent module name.
                tv_nav_title.text = it.checkResult?.resultObject?.moduleInfo?.moduleName ?: "故事大全"
                moduleList.clear()
                // A missing child list clears the grid.
                moduleList.addAll(it.checkResult?.resultObject?.childModuleInfoList ?: emptyList())
                mAdapter.notifyDataSetChanged()
            }, {
                // On failure the grid keeps whatever it showed before.
                dismissLoading()
                showError(it.localizedMessage)
            })
    }
}
