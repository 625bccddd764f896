/*
 * Builds the story list for one module in two network stages. The module request supplies the
 * title and the column list. Then one unit request per column runs, and the results are gathered
 * into a single list. The units of all columns are flattened into unitList, which backs the
 * adapter created in initView. A tapped row opens YBStoryPlayActivity with that unit's suId as a
 * string.
 */
package com.garvador.school_youban.main.home

import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garvador.school_youban.R
import com.garvador.school_youban.base.YBBaseActivity
import com.garvador.school_youban.config.Api
import com.garvador.school_youban.main.home.model.YBModuleInfoM
import com.garvador.school_youban.main.home.model.YBModuleUnitInfoM
import com.garvador.school_youban.utils.loadImageUrl
import com.garvador.school_youban.utils.network.Network
import com.garvador.school_youban.utils.showError
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_module.*
import org.jetbrains.anko.startActivity

/** The stories of one story module ("INDEX": its moduleId): the units of its columns. */
class YBStorySubActivity : YBBaseActivity() {

    /**
     * The adapter's backing list: it is cleared and refilled in place, never replaced, so the
     * adapter keeps reading the same object.
     */
    private val unitList = mutableListOf<YBModuleUnitInfoM.ColumnUnit>()
    private lateinit var mAdapter: BaseQuickAdapter<YBModuleUnitInfoM.ColumnUnit, BaseViewHolder>

    override fun getLayoutId(): Int = R.layout.activity_module

    override fun initView() {
        super.initView()
        iv_nav_back.setOnClickListener { finish() }
        mAdapter = object : BaseQuickAdapter<YBModuleUnitInfoM.ColumnUnit, BaseViewHolder>(R.layout.item_module_unit_list, unitList) {
            override fun convert(helper: BaseViewHolder, item: YBModuleUnitInfoM.ColumnUnit?) {
                helper.getView<ImageView>(R.id.iv_cover).loadImageUrl(Api.imageUrl(item?.unitCovername))
                helper.setText(R.id.tv_name, item?.title)
                    .setText(R.id.tv_des, "${item?.readCount ?: 0}人收听")
                    .setText(R.id.btn_tag, "故事")
            }
        }
        // The position indexes unitList directly, which matches the adapter because both share the
        // list; a null suId becomes a null "SUID" extra.
        mAdapter.setOnItemClickListener { _, _, i ->
            startActivity<YBStoryPlayActivity>("SUID" to unitList[i].suId?.toString())
        }
        rcv_list.layoutManager = LinearLayoutManager(this)
        mAdapter.bindToRecyclerView(rcv_list)
    }

    override fun initData() {
        super.initData()
        showLoading()
        // If the "INDEX" extra is absent, the request map carries a null moduleId.
        Network.get(Api.getModuleInfo, mapOf("moduleId" to intent.getStringExtra("INDEX")), YBModuleInfoM::class.java)
            .flatMap { module ->
                tv_nav_title.text = module.checkResult?.resultObject?.moduleInfo?.moduleName
                // concatMap keeps column order, since each column's request starts only after the
                // previous one completes, and toList waits for all of them. One failing column
                // therefore fails the whole load and reaches the error branch. No columns gives an
                // empty list.
                Observable.fromIterable(module.checkResult?.resultObject?.specialColumnList ?: emptyList())
                    .concatMap { Network.get(Api.getModuleUnitInfo, mapOf("sId" to it.sId), YBModuleUnitInfoM::class.java) }
                    .toList().toObservable()
            }
            .bindToLifecycle(this)
            .subscribe({ columns ->
                dismissLoading()
                unitList.clear()
                // Units are appended column by column; e.g. column A with 3 units then column B
                // with 2 gives 5 rows, A's first.
                columns.forEach { unitList.addAll(it.checkResult?.resultObject?.columnUnitList ?: emptyList()) }
                mAdapter.notifyDataSetChanged()
            }, {
                dismissLoading()
                showError(it.localizedMessage)
            })
    }
}
