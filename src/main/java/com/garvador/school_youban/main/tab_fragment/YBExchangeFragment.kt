/*
 * Shows a two-tab exchange screen: an info tab lists downloadable items filtered by grade, type
 * and label, and a goods tab shows a grid of redeemable goods. isLeft picks the tab, and
 * refreshTab switches the views and calls requestForFirst when that tab's list is still empty. For
 * the info tab, requestForFirst chains three requests (grades, then types, then the first page of
 * items); for the goods tab it makes one request. Changing a grade, type or label clears infoList
 * and calls requestForNews, which pages on from the last item's createTime. The adapters are built
 * once over the field lists, so every load refills those lists in place and then notifies the
 * adapter.
 */
package com.garvador.school_youban.main.tab_fragment

import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garvador.school_youban.R
import com.garvador.school_youban.base.YBBaseFragment
import com.garvador.school_youban.config.Api
import com.garvador.school_youban.main.exchange.YBDownloadActivity
import com.garvador.school_youban.main.exchange.YBGoodsDetailActivity
import com.garvador.school_youban.main.tab_fragment.dialog.YBExchangeGradeSelectDialog
import com.garvador.school_youban.main.tab_fragment.dialog.YBRuleDialog
import com.garvador.school_youban.main.tab_fragment.model.YBDownloadGoodsListM
import com.garvador.school_youban.main.tab_fragment.model.YBDownloadGradeM
import com.garvador.school_youban.main.tab_fragment.model.YBDownloadInfoListM
import com.garvador.school_youban.main.tab_fragment.model.YBDownloadTypeM
import com.garvador.school_youban.main.tab_fragment.model.YBRuleM
import com.garvador.school_youban.utils.YBStorage
import com.garvador.school_youban.utils.network.Network
import com.garvador.school_youban.utils.showError
import com.garvador.school_youban.utils.shareFriend
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import kotlinx.android.synthetic.main.fragment_exchange.*
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.setTextColorResource
import org.jetbrains.anko.support.v4.startActivity

class YBExchangeFragment : YBBaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_exchange
    }

    /**
     * True shows the info tab (ll_info) and false shows the goods tab (ll_goods); only the two tab
     * clicks change it.
     */
    private var isLeft = true
    private val goodsList = mutableListOf<YBDownloadGoodsListM>()

    private lateinit var mTypesAdapter: BaseQuickAdapter<YBDownloadTypeM, BaseViewHolder>
    private lateinit var mLabelsAdapter: BaseQuickAdapter<YBDownloadTypeM.Label, BaseViewHolder>
    /**
     * The current type, label and grade are the selection state. The adapters highlight a row when
     * its id matches, and requestForNews sends their ids as filters.
     */
    private var currentType: YBDownloadTypeM? = null
    private var currentLabel: YBDownloadTypeM.Label? = null
    private lateinit var mNewsAdapter: BaseQuickAdapter<YBDownloadInfoListM, BaseViewHolder>
    private lateinit var mGoodsAdapter: BaseQuickAdapter<YBDownloadGoodsListM, BaseViewHolder>
    private var currentGrade: YBDownloadGradeM? = null

    override fun initView() {
        super.initView()

        // The adapters must exist before refreshTab runs. refreshTab can reach requestForFirst,
        // whose callbacks notify the lateinit adapters.
        setupAdapter()

        refreshTab()

        iv_nav_back.visibility = View.GONE
        tv_nav_right.visibility = View.VISIBLE
        tv_nav_right.text = "规则"
        // Fetches the rule text with dataType 3 and opens YBRuleDialog on the result object. On
        // failure it only hides the loading view and shows the message.
        tv_nav_right.setOnClickListener {
            showLoading()
            Network.get<YBRuleM>(
                Api.getRule, mapOf(
                    "partenCode" to Api.partenCode,
                    "dataType" to 3
                )
            )
                .bindToLifecycle(this)
                .subscribe({
                    dismissLoading()
                    YBRuleDialog(activity as AppCompatActivity, it.checkResult?.resultObject).show()
                }, {
                    dismissLoading()
                    showError(it.localizedMessage)
                })
        }
        iv_nav_right.visibility = View.VISIBLE
        // Shares a link that carries the stored user id and fxtype=2, with a fixed share image.
        iv_nav_right.setOnClickListener {
            (activity as AppCompatActivity).shareFriend(
                R.drawable.icon_share_exchange,
                "https://www.app.example/h5/indexapp.html?uid=${YBStorage.userId}&fxtype=2"
            )
        }

        // The coin count is read once here from the stored login user; refreshCoin updates it
        // later.
        tv_score.text = YBStorage.loginUser?.starCoin?.toString()

        tv_info.setOnClickListener {
            // The flag is set and refreshTab always runs, even when the tab is already shown.
            // Tapping the current tab again repeats the view switch and reloads if its list is
            // empty.
            if (!isLeft) {
                isLeft = true
            }
            refreshTab()
        }
        tv_goods.setOnClickListener {
            if (isLeft) {
                isLeft = false
            }
            refreshTab()
        }

        ll_grade.setOnClickListener {
            // The dialog gets the same gradeList instance that requestForFirst fills, so it is
            // empty until the first info load has succeeded.
            YBExchangeGradeSelectDialog(activity as AppCompatActivity, gradeList).setCallback {
                // Picking the grade that is already current is ignored, compared by id. Two null
                // ids also count as the same grade.
                if (currentGrade?.id == it?.id) {
                    return@setCallback
                }
                currentGrade = it
                tv_grade.text = currentGrade?.gradeName
                // Clearing infoList before requestForNews makes its dateTime cursor null, so the
                // list restarts at the first page for the new grade.
                infoList.clear()
                mNewsAdapter.notifyDataSetChanged()
                requestForNews()
            }.show()
        }

        tv_nav_title.text = "兑宝"
    }

    private fun refreshTab() {
        ll_info.visibility = if (isLeft) View.VISIBLE else View.GONE
        ll_goods.visibility = if (isLeft) View.GONE else View.VISIBLE
        tv_goods.setTextColorResource(if (isLeft) R.color.text_999 else R.color.nav_blue)
        tv_info.setTextColorResource(if (isLeft) R.color.nav_blue else R.color.text_999)
        tv_goods.backgroundResource = if (isLeft) R.drawable.shape_exchange_tab else R.drawable.shape_exchange_tab_select
        tv_info.backgroundResource = if (isLeft) R.drawable.shape_exchange_tab_select else R.drawable.shape_exchange_tab
        if (isLeft) {
            // The info tab checks gradeList, not infoList. After one successful load with at least
            // one grade, switching back does not reload. If the grade result parses to an empty
            // list, every switch to this tab reloads everything.
            if (gradeList.size == 0) requestForFirst()
        } else {
            if (goodsList.size == 0) requestForFirst()
        }
    }

    private fun setupAdapter() {
        mTypesAdapter =
            object : BaseQuickAdapter<YBDownloadTypeM, BaseViewHolder>(
                R.layout.item_exchange_title,
                typeList
            ) {


                override fun convert(helper: BaseViewHolder, item: YBDownloadTypeM?) {
                    // The selected type shows its divider and the darker color. Others are hidden
                    // and lighter, so notifyDataSetChanged after a selection change moves the
                    // marker.
                    helper.setVisible(R.id.v_title_divider, item?.id == currentType?.id)
                        .setText(R.id.tv_title, item?.typeName)
                        .setTextColor(
                            R.id.tv_title,
                            ColorUtils.getColor(
                                if (item?.id == currentType?.id)
                                    R.color.text_333
                                else
                                    R.color.text_666
                            )
                        )
                }
            }

        rcv_titles.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        mTypesAdapter.bindToRecyclerView(rcv_titles)
        mTypesAdapter.setOnItemClickListener { adapter, view, i ->
            if (currentType?.id == typeList[i].id) {
                return@setOnItemClickListener
            }
            currentType = typeList[i]
            labelList.clear()
            labelList.addAll(currentType?.labelList ?: emptyList())
            currentLabel = labelList.firstOrNull()
            // Both adapters are notified: the type highlight moves, and the label grid now shows a
            // different list.
            mTypesAdapter.notifyDataSetChanged()
            mLabelsAdapter.notifyDataSetChanged()
            infoList.clear()
            mNewsAdapter.notifyDataSetChanged()
            requestForNews()
        }

        mLabelsAdapter =
            object : BaseQuickAdapter<YBDownloadTypeM.Label, BaseViewHolder>(
                R.layout.item_exchange_types,
                labelList
            ) {

                override fun convert(helper: BaseViewHolder, item: YBDownloadTypeM.Label?) {
                    helper.setText(R.id.tv_label, item?.labelName)
                        .setTextColor(
                            R.id.tv_label,
                            ColorUtils.getColor(
                                if (item?.id == currentLabel?.id)
                                    R.color.text_red
                                else
                                    R.color.text_666
                            )
                        )
                }

            }
        // Labels are laid out four per row.
        rcv_types.layoutManager = GridLayoutManager(context, 4).apply {
            isAutoMeasureEnabled = true
        }
        mLabelsAdapter.bindToRecyclerView(rcv_types)
        mLabelsAdapter.setOnItemClickListener { adapter, view, i ->
            if (currentLabel?.id == labelList[i].id) {
                return@setOnItemClickListener
            }
            currentLabel = labelList[i]
            mLabelsAdapter.notifyDataSetChanged()
            infoList.clear()
            mNewsAdapter.notifyDataSetChanged()

            requestForNews()
        }

        mNewsAdapter =
            object : BaseQuickAdapter<YBDownloadInfoListM, BaseViewHolder>(
                R.layout.item_exchange_news,
                infoList
            ) {

                override fun convert(helper: BaseViewHolder, item: YBDownloadInfoListM?) {
                    // Registering btn_download as a child click target is what makes the child
                    // click listener below receive that button's taps.
                    helper.addOnClickListener(R.id.btn_download).setText(
                        R.id.tv_title, item?.title
                    ).setText(
                        R.id.tv_eyes, item?.downloadCount?.toString()
                    ).setText(
                        R.id.tv_points, item?.exchangePoints?.toString()
                    )
                }
            }
        rcv_news.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false).apply {
            isAutoMeasureEnabled = true
        }
        mNewsAdapter.bindToRecyclerView(rcv_news)
        // At the bottom after a full page of 20, the next page follows (requestForNews).
        rcv_news.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                // For example, 20 or 40 loaded items fire the next page when the list is scrolled
                // down to its end. A count of 35 means the last page came back short, so nothing
                // more is requested. Upward scrolls (dy <= 0) never fire.
                if (dy > 0 && !rv.canScrollVertically(1) && infoList.size > 0 && infoList.size % 20 == 0) requestForNews()
            }
        })
        mNewsAdapter.setOnItemChildClickListener { adapter, view, i ->
            if (view.id == R.id.btn_download) {
                LogUtils.e(i, goodsList)
                // The download screen gets the tapped item's id as a String extra under "ID".
                startActivity<YBDownloadActivity>(
                    "ID" to infoList[i].id.toString()
                )
            }
        }

        mGoodsAdapter =
            object : BaseQuickAdapter<YBDownloadGoodsListM, BaseViewHolder>(
                R.layout.item_exchange_goods,
                goodsList
            ) {

                override fun convert(helper: BaseViewHolder, item: YBDownloadGoodsListM?) {
                    // Strikes through the original price. Assigning flags replaces any other flags
                    // on that view's paint.
                    helper.getView<TextView>(R.id.tv_discount)?.let {
                        it.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                    }
                    helper.setText(R.id.tv_name, item?.title)
                        .setText(
                            R.id.tv_exchange_points,
                            item?.integral?.toString()
                        )
                        .setText(R.id.tv_discount, "${item?.originalPrice}元")
                    val iv_head = helper.getView<ImageView>(R.id.iv_head)
                    // The goods image URL is built from icon2 by Api.imageUrl and loaded into the
                    // cell with Glide.
                    Glide.with(iv_head).load(Api.imageUrl(item?.icon2)).into(iv_head)
                }

            }
        // Goods are shown two per row. A tap opens the detail screen with that item's id under
        // "ID".
        rcv_goods.layoutManager = GridLayoutManager(context, 2).apply {
            isAutoMeasureEnabled = true
        }
        mGoodsAdapter.bindToRecyclerView(rcv_goods)
        mGoodsAdapter.setOnItemClickListener { adapter, view, i ->
            startActivity<YBGoodsDetailActivity>(
                "ID" to goodsList[i].id
            )
        }
    }

    /**
     * The adapters were built over these exact list objects. Updates must clear and addAll in
     * place, then notify; assigning a new list would leave the adapters showing the old one.
     */
    private var gradeList = mutableListOf<YBDownloadGradeM>() //兑宝年级
    private var typeList = mutableListOf<YBDownloadTypeM>() //兑宝标题
    private var labelList = mutableListOf<YBDownloadTypeM.Label>() //兑宝标签
    private var infoList = mutableListOf<YBDownloadInfoListM>() //兑宝消息列表

    /**
     * In the info branch each flatMap stores its parsed result in the fields before starting the
     * next request. The type request depends on nothing from the grade step, but it runs after it.
     * An error at any step skips the rest and goes to the error handler, and lists filled by
     * earlier steps keep their contents.
     */
    private fun requestForFirst() {
        if (isLeft) {
            showLoading()
            Network
                .get<String>(
                    Api.dataDownloadGrade
                )
                .flatMap {
                    gradeList.clear()
                    // A result object that is null or does not start with "[" is replaced by "[]".
                    // So a non-array payload parses to an empty list rather than failing, and a
                    // null parse result becomes emptyList too.
                    gradeList.addAll(
                        GsonUtils.fromJson<List<YBDownloadGradeM>>(
                            it.checkResult?.resultObject?.run { if (!startsWith("[")) "[]" else this }
                                ?: "[]",
                            GsonUtils.getListType(YBDownloadGradeM::class.java)
                        ) ?: emptyList()
                    )
                    // The first grade becomes current and has its selected flag set. An empty
                    // result leaves currentGrade null and the grade label empty.
                    currentGrade = gradeList.firstOrNull()
                    currentGrade?.selected = true
                    tv_grade.text = currentGrade?.gradeName
                    Network
                        .get<String>(
                            Api.dataDownloadType
                        )
                }
                .flatMap {
                    typeList.clear()
                    typeList.addAll(
                        GsonUtils.fromJson<List<YBDownloadTypeM>>(
                            it.checkResult?.resultObject?.run { if (!startsWith("[")) "[]" else this } ?: "[]",
                            GsonUtils.getListType(YBDownloadTypeM::class.java)
                        ) ?: emptyList()
                    )
                    currentType = typeList.firstOrNull()
                    labelList.clear()
                    labelList.addAll(currentType?.labelList ?: emptyList())
                    // The current label is the first label of the first type. With no types or no
                    // labels it is null, and the list request then sends a null label id.
                    currentLabel = currentType?.labelList?.firstOrNull()
                    infoList.clear()
                    // First page request: the first grade and first type equal the current ones
                    // just set, and dateTime is null because infoList was cleared above.
                    Network
                        .get<String>(
                            Api.dataDownloadList, mapOf(
                                "gradeId" to gradeList.firstOrNull()?.id,
                                "dataTypeId" to typeList.firstOrNull()?.id,
                                "dataLableId" to currentLabel?.id,
                                "sizeCount" to 20,
                                "dateTime" to null
                            )
                        )
                }
                .bindToLifecycle(this)
                .subscribe({
                    // Items are appended to the list cleared in the previous step. Only after this
                    // are the three adapters notified, so the type, label and news lists redraw
                    // together.
                    infoList.addAll(
                        GsonUtils.fromJson<List<YBDownloadInfoListM>>(
                            it.checkResult?.resultObject?.run { if (!startsWith("[")) "[]" else this } ?: "[]",
                            GsonUtils.getListType(YBDownloadInfoListM::class.java)
                        ) ?: emptyList()
                    )
                    dismissLoading()
                    LogUtils.e(currentType?.labelList)
                    mTypesAdapter.notifyDataSetChanged()
                    mLabelsAdapter.notifyDataSetChanged()
                    mNewsAdapter.notifyDataSetChanged()
                    tv_grade.text = currentGrade?.gradeName
                }
                    , {
                        dismissLoading()
                        showError(it.localizedMessage)
                    })
        } else {
            // The goods tab is not paged. One request replaces the whole goodsList, using the same
            // "[]" fallback for a non-array result.
            showLoading()
            Network
                .get<String>(
                    Api.dataDownloadCommodity
                )
                .bindToLifecycle(this)
                .subscribe({
                    dismissLoading()
                    goodsList.clear()
                    goodsList.addAll(
                        GsonUtils.fromJson<List<YBDownloadGoodsListM>>(
                            it.checkResult?.resultObject?.run { if (!startsWith("[")) "[]" else this } ?: "[]",
                            GsonUtils.getListType(YBDownloadGoodsListM::class.java)
                        ) ?: emptyList()
                    )
                    mGoodsAdapter.notifyDataSetChanged()
                }, {
                    dismissLoading()
                    showError(it.localizedMessage)
                })
        }
    }

    /**
     * dateTime is the createTime of the last loaded item and acts as the paging cursor. A new grade,
     * type or label clears infoList first, so the cursor is null and the list starts over; the
     * scroll listener keeps it for the next page. Results are appended, not replacing.
     */
    private fun requestForNews() {
        showLoading()
        // The filters come from the current selection, which may be null when nothing was loaded.
        // Each call adds up to one more page of 20 to the end of infoList.
        Network
            .get<String>(
                Api.dataDownloadList, mapOf(
                    "gradeId" to currentGrade?.id,
                    "dataTypeId" to currentType?.id,
                    "dataLableId" to currentLabel?.id,
                    "sizeCount" to 20,
                    "dateTime" to infoList.lastOrNull()?.createTime
                )
            )
            .bindToLifecycle(this)
            .subscribe({
                infoList.addAll(
                    GsonUtils.fromJson<List<YBDownloadInfoListM>>(
                        it.checkResult?.resultObject?.run { if (!startsWith("[")) "[]" else this } ?: "[]",
                        GsonUtils.getListType(YBDownloadInfoListM::class.java)
                    ) ?: emptyList()
                )
                dismissLoading()
                mNewsAdapter.notifyDataSetChanged()
            }, {
                dismissLoading()
                showError(it.localizedMessage)
            })
    }

    /**
     * Other screens can call this after the coin count changes. The safe call leaves the text
     * unchanged when the synthetic view is not available.
     */
    fun refreshCoin() {
        tv_score?.text = YBStorage.loginUser?.starCoin?.toString()
    }

}
