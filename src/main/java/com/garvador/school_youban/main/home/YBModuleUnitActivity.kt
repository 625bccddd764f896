/*
 * Shows one column's page by reading the column id from the TYPE extra, fetching the column info
 * over the network and drawing it as one RecyclerView of typed rows. refreshView rebuilds
 * totalList from the fetched info plus a stored play-history string. refreshVisibleData then
 * copies into dataList, which the adapter is bound to, only the rows for the tab chosen by isLeft.
 * Tapping the two tab controls in the top row flips isLeft and refilters without refetching, and
 * tapping a history or unit row opens the audio detail or the other detail activity. refreshView
 * also runs on every resume.
 */
package com.garvador.school_youban.main.home

import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garvador.school_youban.R
import com.garvador.school_youban.base.YBBaseActivity
import com.garvador.school_youban.config.Api
import com.garvador.school_youban.main.home.model.YBModuleUnitInfoM
import com.garvador.school_youban.main.tab_fragment.model.YBHomeAdapterEntity
import com.garvador.school_youban.utils.showError
import com.garvador.school_youban.utils.YBStorage
import com.garvador.school_youban.utils.network.Network
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_module_unit.*

import org.jetbrains.anko.startActivity

class YBModuleUnitActivity : YBBaseActivity() {

    /**
     * Column id from the TYPE extra, 0 when absent; it is sent as sId in the request.
     */
    private var sid: Int = 0
    /**
     * Last fetched result, null until a request succeeds; every read of it is null-safe, so rows
     * render with empty or zero values meanwhile.
     */
    private var info: YBModuleUnitInfoM? = null
    /**
     * Selects the tab: true shows the top row and the web details row, false shows the top row,
     * the header, the history and the unit rows.
     */
    private var isLeft: Boolean = false

    private lateinit var mAdapter: BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>

    override fun getLayoutId(): Int {
        return R.layout.activity_module_unit
    }

    override fun initView() {
        super.initView()
        sid = intent.getIntExtra("TYPE", 0)

        iv_nav_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })
        requestForList()
        setupAdapter()


    }

    /**
     * dataList is the adapter's backing list, passed by reference, so it is cleared and refilled
     * in place and never replaced.
     */
    private val dataList = mutableListOf<YBHomeAdapterEntity>()
    /**
     * Holds every row built by refreshView regardless of tab; refreshVisibleData filters it into
     * dataList.
     */
    private val totalList = mutableListOf<YBHomeAdapterEntity>()

    private fun setupAdapter() {
        rcv_list.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mAdapter = object :
            BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>(dataList) {
            // These view types match the type values that refreshView gives each entity: -2 top,
            // -1 web details, 0 header, 1 history, 2 unit.
            init {
                addItemType(-2, R.layout.item_module_unit_top)
                addItemType(-1, R.layout.item_module_web)
                addItemType(0, R.layout.item_module_unit_head)
                addItemType(1, R.layout.item_module_unit_history)
                addItemType(2, R.layout.item_module_unit_list)
            }

            override fun convert(helper: BaseViewHolder, item: YBHomeAdapterEntity?) {
                when (item?.type) {
                    -2 -> {
                        val iv_cover = helper.getView<ImageView>(R.id.iv_cover)
                        // Cover names starting with / go through Api.imageUrl; any other name,
                        // including a missing one, is appended to a fixed remote base path.
                        if (info?.specialColumn?.covername.orEmpty().startsWith("/")) {
                            Glide.with(iv_cover).load(Api.imageUrl(info?.specialColumn?.covername))
                                .into(iv_cover)
                        } else {
                            Glide.with(iv_cover)
                                .load("https://www.wordapp.example/res/H5/img/word/zl/" + info?.specialColumn?.covername)
                                .into(iv_cover)
                        }
                        // line_ins is hidden while isLeft is true and line_menu while it is false;
                        // rl_menu and rl_ins taps reach the child click listener below.
                        helper.setText(R.id.tv_head_title, info?.specialColumn?.specialColumnName)
                            .setText(R.id.tv_des, info?.specialColumn?.introduction)
                            .setGone(R.id.line_ins, isLeft)
                            .setGone(R.id.line_menu, !isLeft)
                            .addOnClickListener(R.id.rl_menu)
                            .addOnClickListener(R.id.rl_ins)
                    }
                    -1 -> {
                        val wv = helper.getView<WebView>(R.id.wv)
                        wv.getSettings().setDefaultTextEncodingName("utf-8")
                        wv.getSettings().layoutAlgorithm =
                            WebSettings.LayoutAlgorithm.NORMAL
                        wv.getSettings().useWideViewPort = true //设置此属性，可任意比例缩放 设置网页自适应屏幕大小
                        wv.getSettings().loadWithOverviewMode = true //设置此属性，缩放至屏幕大小
                        // The column's HTML details load straight from the string; a null value
                        // loads an empty page.
                        wv.loadData(info?.specialColumn?.details.orEmpty(), "text/html; charset=utf-8", "utf-8")
                    }
                    0 -> {
                        // Counts every unit in the response, not only the visible rows, and shows
                        // 0 when info or its list is null.
                        helper.setText(R.id.tv_left, "全部内容（${info?.columnUnitList?.size ?: 0}）")
                            .setText(R.id.tv_sort, "倒序")
                    }
                    1 -> {
                        // The history string has three parts joined by ||||, and the first is the
                        // name shown, so "Name||||42||||1" shows Name.
                        val strs =
                            (item.data as? String)?.split("||||")
                        helper.setText(R.id.tv_name, "继续学习：${strs?.first()}")
                    }
                    2 -> {
                        val columnUnit =
                            item.data as? YBModuleUnitInfoM.ColumnUnit

                        val iv_cover = helper.getView<ImageView>(R.id.iv_cover)
                        if (columnUnit?.unitCovername.orEmpty().startsWith("/")) {
                            Glide.with(iv_cover).load(Api.imageUrl(columnUnit?.unitCovername))
                                .into(iv_cover)
                        } else {
                            Glide.with(iv_cover)
                                .load("https://www.wordapp.example/res/H5/img/word/zl/" + columnUnit?.unitCovername)
                                .into(iv_cover)
                        }
                        helper.setText(R.id.tv_name, columnUnit?.title)
                            .setText(R.id.tv_des, "${columnUnit?.readCount}人学习")
                            .setText(R.id.btn_tag, if (columnUnit?.unitType == 1) "音频" else "视频")

                    }
                }
            }
        }
        mAdapter.bindToRecyclerView(rcv_list)
        // Each tab tap refilters only when it changes isLeft, so tapping the tab already active
        // does nothing.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when(view.id) {
                R.id.rl_ins -> {
                    if (!isLeft) {
                        isLeft = true
                        refreshVisibleData()
                    }
                }
                R.id.rl_menu -> {
                    if (isLeft) {
                        isLeft = false
                        refreshVisibleData()
                    }

                }
            }
        }
        mAdapter.setOnItemClickListener { adapter, view, position ->
            when (dataList[position].type) {

                1 -> {

                    // Reading parts 1 and 2 relies on refreshView adding this row only when the
                    // split gives exactly three parts; "Name||||42||||1" opens the audio activity
                    // with TYPE "42", and any third part other than "1" opens the other detail.
                    val strs =
                        (dataList[position].data as? String).orEmpty().split("||||")
                    if (strs[2] == "1") {
                        startActivity<YBModuleUnitDetailAudioActivity>("TYPE" to strs[1])
                    } else {
                        startActivity<YBModuleUnitDetailActivity>("TYPE" to strs[1])
                    }
                }
                2 -> {
                    val columnUnit =
                        dataList[position].data as? YBModuleUnitInfoM.ColumnUnit
                    // unitType 1 opens the audio detail, and anything else, including a null unit,
                    // opens the other one; suId is passed as a String, or null when absent.
                    if (columnUnit?.unitType == 1) {
                        startActivity<YBModuleUnitDetailAudioActivity>("TYPE" to columnUnit?.suId?.toString())
                    } else {
                        startActivity<YBModuleUnitDetailActivity>("TYPE" to columnUnit?.suId?.toString())
                    }

                }
            }
        }
    }

    private fun requestForList() {
        // The loading indicator is dismissed in both the success handler and the error handler.
        showLoading()
        Network.get(Api.getModuleUnitInfo, mapOf(
            "sId" to sid
        ), YBModuleUnitInfoM::class.java)
            .bindToLifecycle(this)
            .subscribe(Consumer { t ->
                dismissLoading()
                // A null checkResult leaves info null, and refreshView then builds only the fixed
                // rows.
                info = t.checkResult?.resultObject

                refreshView()

            }, object : Consumer<Throwable> {
                override fun accept(t: Throwable) {
                    dismissLoading()
                    showError(t.localizedMessage)
                }

            })
    }

    override fun onResume() {
        super.onResume()
        // Rebuilding on resume picks up history saved while another screen was open; before the
        // first response it shows only the fixed rows, with no units.
        refreshView()
    }

    private fun refreshView() {
        tv_nav_title.text = info?.specialColumn?.specialColumnName
        totalList.clear()
        // Fixed rows come first, at indices 0 to 2: top, web details, header.
        totalList.add(YBHomeAdapterEntity(-2, ""))
        totalList.add(YBHomeAdapterEntity(-1, ""))
        totalList.add(YBHomeAdapterEntity(0, ""))
        // History is looked up by the column's sId rendered as text; a missing entry becomes an
        // empty string and adds no row.
        val historyStr = YBStorage.audioHistory["${info?.specialColumn?.sId ?: ""}"] ?: ""
        // 添加播放历史
        if (historyStr.isNotEmpty() && historyStr.split("||||").size == 3)
            // Index 3 is the end of the list at this point, so the history row sits after the
            // header and before all unit rows.
            totalList.add(3, YBHomeAdapterEntity(1, historyStr))
        info?.columnUnitList?.forEach {
            totalList.add(YBHomeAdapterEntity(2, it))
        }

        refreshVisibleData()

    }
    private fun refreshVisibleData() {
        dataList.clear()
        // Filtering keeps the order of totalList, and rows with any other type value are dropped.
        totalList.forEach {
            when(it.type) {
                -2 -> {
                    dataList.add(it)
                }
                -1 -> {
                    if (isLeft)
                    dataList.add(it)
                }
                0, 1, 2 -> {
                    if (!isLeft)
                    dataList.add(it)
                }
            }

        }
        // A full rebind is used because switching tabs can swap most of the visible rows at once.
        mAdapter.notifyDataSetChanged()
    }

}
