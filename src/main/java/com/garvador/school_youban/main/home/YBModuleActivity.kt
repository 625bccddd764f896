/*
 * Shows one module's page. It reads a module id from the "TYPE" extra, fetches that module's info,
 * and flattens the result into one list of typed entries: 0 is a grid of child modules, 1 is a
 * section header and 2 is a special column. A multi-type adapter renders that list in a vertical
 * RecyclerView. Tapping a child module opens this same activity with the child's id, and tapping a
 * column opens YBModuleUnitActivity with the column's sId.
 */
package com.garvador.school_youban.main.home

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garvador.school_youban.R
import com.garvador.school_youban.base.YBBaseActivity
import com.garvador.school_youban.config.Api
import com.garvador.school_youban.main.home.model.YBModuleInfoM
import com.garvador.school_youban.main.tab_fragment.model.YBHomeAdapterEntity
import com.garvador.school_youban.utils.network.Network
import com.garvador.school_youban.utils.showError
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import kotlinx.android.synthetic.main.activity_module.*
import org.jetbrains.anko.startActivity

class YBModuleActivity : YBBaseActivity() {

    /**
     * Built in setupAdapter. Being lateinit, any use before initView has run throws, and
     * refreshView depends on it.
     */
    private lateinit var mAdapter: BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>

    /**
     * Stays null until a request succeeds. A null value makes refreshView produce an empty list
     * and an empty title.
     */
    private var moduleInfo: YBModuleInfoM? = null


    /**
     * If the extra is absent, this stays empty and the request is still sent with an empty
     * moduleId.
     */
    private var moduleId: String = ""

    /**
     * Shared by the adapter and the click listener, so a clicked position is a direct index into
     * this list.
     */
    private val mDataList: MutableList<YBHomeAdapterEntity> = mutableListOf()

    override fun initView() {
        super.initView()
        if (intent.hasExtra("TYPE")) {
            moduleId = intent.getStringExtra("TYPE") ?: ""
        }

        iv_nav_back.setOnClickListener { finish() }

        setupAdapter()
    }

    private fun setupAdapter() {
        mAdapter = object : BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>(mDataList) {

            // 0: child module grid, 1: section header, 2: special column
            init {
                // These type numbers must match the types that refreshView puts into
                // YBHomeAdapterEntity.
                addItemType(0, R.layout.item_home_apps)
                addItemType(1, R.layout.item_module_head)
                addItemType(2, R.layout.item_module_list)
            }

            override fun convert(helper: BaseViewHolder, item: YBHomeAdapterEntity?) {
                when (item?.type) {
                    0 -> {
                        // This is an unchecked cast. If data is not a list, list is null and the
                        // inner grid shows nothing.
                        val list: MutableList<Any>? = item.data as? MutableList<Any>
                        val mRcvHot: RecyclerView = helper.getView(R.id.rcv_hot)
                        mRcvHot.layoutManager = GridLayoutManager(this@YBModuleActivity, 4)
                        object : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_module_top, list) {
                            override fun convert(helper: BaseViewHolder, item: Any?) {
                                val info = item as? YBModuleInfoM.ChildModuleInfo
                                helper.setText(R.id.tv_name, info?.moduleName)

                                val view = helper.getView<ImageView>(R.id.iv_head)
                                // Icons beginning with "/" are treated as server paths and
                                // resolved through Api.imageUrl. Any other value, including null,
                                // is appended to a fixed base URL.
                                if (info?.moduleIcon?.startsWith("/") == true) {
                                    Glide.with(view).load(Api.imageUrl(info.moduleIcon)).into(view)
                                } else {
                                    Glide.with(view).load("https://www.school-images.example/DCM/H5/img/word/zl/" + info?.moduleIcon).into(view)
                                }
                            }

                        }.apply {
                            // Here i indexes the same list given to the inner adapter. The
                            // moduleId is converted to a String because initView reads the extra
                            // as a String.
                            setOnItemClickListener { _, _, i ->
                                startActivity<YBModuleActivity>("TYPE" to (list?.get(i) as? YBModuleInfoM.ChildModuleInfo)?.moduleId?.toString())
                            }
                        }.bindToRecyclerView(mRcvHot)
                        // setGone with false hides the grid row's own tv_name label, since each
                        // cell shows its own name.
                        helper.setGone(R.id.tv_name, false)
                    }
                    1 -> {
                        helper.setText(R.id.tv_name, item.data as? String)
                    }
                    2 -> {
                        val specialColumn: YBModuleInfoM.SpecialColumn? = item.data as? YBModuleInfoM.SpecialColumn
                        val view = helper.getView<ImageView>(R.id.iv_head)
                        // Uses the same path rule as the child icons, applied to covername.
                        if (specialColumn != null && specialColumn.covername?.startsWith("/") == true) {
                            Glide.with(view).load(Api.imageUrl(specialColumn.covername)).into(view)
                        } else {
                            Glide.with(view).load("https://www.school-images.example/DCM/H5/img/word/zl/" + specialColumn?.covername).into(view)
                        }
                        helper.setText(R.id.tv_name, specialColumn?.specialColumnName)
                                .setText(R.id.tv_des, specialColumn?.introduction)
                    }
                }
            }
        }

        rcv_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mAdapter.bindToRecyclerView(rcv_list)

        mAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                // Only column rows react to taps. Headers do nothing, and the grid row handles
                // clicks through its inner adapter.
                when (mDataList[position].type) {
                    2 -> {
                        val specialColumn = mDataList[position].data as? YBModuleInfoM.SpecialColumn
                        LogUtils.e(specialColumn)
                        startActivity<YBModuleUnitActivity>("TYPE" to specialColumn?.sId)
                    }
                }
            }
        })
    }

    override fun initData() {
        super.initData()
        requestForModule()
    }

    private fun requestForModule() {
        // Both the success and error branches dismiss this loading indicator.
        showLoading()
        Network.get(Api.getModuleInfo, mapOf("moduleId" to moduleId), YBModuleInfoM::class.java)
                .bindToLifecycle(this)
                .subscribe({
                    dismissLoading()
                    // A missing checkResult leaves moduleInfo null, which renders an empty page.
                    moduleInfo = it.checkResult?.resultObject
                    refreshView()
                }, {
                    dismissLoading()
                    showError(it.localizedMessage)
                })
    }

    private fun refreshView() {
        // Cleared first so that a repeated refresh does not duplicate rows.
        mDataList.clear()

        val name = moduleInfo?.moduleInfo?.moduleName
        tv_nav_title.text = name

        val columnList = moduleInfo?.specialColumnList
        // The module's own columns come first, under a header carrying the module's name.
        if (columnList != null && columnList.isNotEmpty()) {
            mDataList.add(YBHomeAdapterEntity(1, name))
            columnList.forEach {
                mDataList.add(YBHomeAdapterEntity(2, it))
            }
        }

        val childes: MutableList<YBModuleInfoM.ChildModuleInfo> = mutableListOf()
        // Example: child A has hasChildModule true and 2 columns, and child B has false and no
        // columns. Then childes is [A], and the rows are header A, column, column. The grid row is
        // added afterwards.
        moduleInfo?.childModuleInfoList?.forEach {
            // Comparing with == true means a null flag counts as false.
            if (it.hasChildModule == true) {
                childes.add(it)
            }
            val list: MutableList<YBModuleInfoM.SpecialColumn>? = it.specialColumnList
            if (list != null && list.isNotEmpty()) {
                mDataList.add(YBHomeAdapterEntity(1, it.moduleName))
                list?.forEach {
                    mDataList.add(YBHomeAdapterEntity(2, it))
                }
            }
        }
        if (childes.size > 0) {
            // Inserted at index 0 only after all other rows exist, so the grid sits above every
            // header and column.
            mDataList.add(0, YBHomeAdapterEntity(0, childes))
        }

        // Rebinds the whole list, because rows were cleared and rebuilt rather than changed one by
        // one.
        mAdapter.notifyDataSetChanged()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_module
    }
}
