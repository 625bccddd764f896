/*
 * Shows the detail screen for one of the user's activities, chosen by the "actId" intent extra.
 * initView builds a fixed six-entry list whose types 0–5 select the header, team grid, rule image
 * and three full-width image sections. The adapter reads all its content from the shared `info`
 * field, so the list first binds with empty values. When requestForInfo stores the first returned
 * activity, it calls notifyDataSetChanged and then refreshTime, which starts a one-second
 * countdown toward validTime. Four tab labels follow the list: rows attached from position 2
 * recolor them, tapping a label scrolls to its row, and the tab bar appears after 100dp of
 * scrolling.
 */
package com.garvador.school_youban.main.mine

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.TimeUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garvador.school_youban.R
import com.garvador.school_youban.base.YBBaseActivity
import com.garvador.school_youban.config.Api
import com.garvador.school_youban.main.YBHtmlWebActivity
import com.garvador.school_youban.main.mine.model.YBMyActivityM
import com.garvador.school_youban.main.tab_fragment.model.YBHomeAdapterEntity
import com.garvador.school_youban.main.task.dialog.YBActivityShareDialog
import com.garvador.school_youban.main.task.dialog.YBFreeGetDialog
import com.garvador.school_youban.utils.YBStorage
import com.garvador.school_youban.utils.network.Network
import com.garvador.school_youban.utils.showError
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundLinearLayout
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColorResource

class YBMyActDetailActivity : YBBaseActivity() {
    /**
     * One placeholder entry per section. Only its type matters: it picks the layout and the
     * binding branch, and the content comes from `info`.
     */
    private val mList = mutableListOf<YBHomeAdapterEntity>()
    /**
     * Read from the intent and sent as the "actiId" request parameter; it stays null if the extra
     * is absent.
     */
    private var actId: String? = null
    /**
     * Null until the request succeeds. Every binding branch and click handler reads it with safe
     * calls, so views stay blank or use defaults before then.
     */
    private var info: YBMyActivityM.MyActivity? = null
    /**
     * Seconds left until validTime; each countdown tick lowers it by one.
     */
    private var subTime = 0
    /**
     * The running countdown subscription, disposed before a new one starts so two timers never
     * decrement subTime together.
     */
    private var disposable: Disposable? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_my_act_detail
    }


    override fun initView() {
        super.initView()
        actId = intent.getStringExtra("actId")
        // The order is fixed: positions 2–5 hold the rule and the three image sections, and the
        // tab labels map to them as position − 2.
        mList.add(YBHomeAdapterEntity(0))
        mList.add(YBHomeAdapterEntity(1))
        mList.add(YBHomeAdapterEntity(2))
        mList.add(YBHomeAdapterEntity(3))
        mList.add(YBHomeAdapterEntity(4))
        mList.add(YBHomeAdapterEntity(5))
        findViewById<ImageView>(R.id.iv_nav_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_nav_title).apply {
            text = "详情"
        }
        findViewById<QMUIRoundLinearLayout>(R.id.ll_change).setOnClickListener {
            YBFreeGetDialog(this).show()
        }
        setupAdapter()
        // Does nothing until `info` has loaded. The share link appends uid and uaid to the
        // activity url, e.g. url "p", userId 7 and id 12 give "p?uid=7&uaid=12"; a null url leaves
        // the link starting with "?".
        findViewById<QMUIRoundButton>(R.id.btn_activity).setOnClickListener {
            if (info != null) {
                YBActivityShareDialog(
                    this,
                    info!!,
                    "${info?.activity?.url ?: ""}?uid=${YBStorage.userId}&uaid=${info?.id ?: 0}"
                ).show()
            }
        }
        // Called after setupAdapter so the lateinit mAdapter exists when the success handler calls
        // notifyDataSetChanged.
        requestForInfo()
    }

    private fun refreshTime() {
        val nowTime = System.currentTimeMillis()
        // Returns without touching the label when validTime is missing or does not parse to a
        // date.
        val endTime = TimeUtils.string2Date(info?.validTime ?: "")?.time ?: return
        // Whole seconds remaining: an end time 90,500 ms after now gives 90.
        subTime = ((endTime - nowTime) / 1000).toInt()
        if (endTime < nowTime) {
            findViewById<TextView>(R.id.tv_time_des).text = "活动已结束"
        } else {
            disposable?.dispose()
            // The first tick comes one second after subscribing, on the main thread.
            // bindToLifecycle ends the timer with the activity's lifecycle.
            disposable = Observable.interval(
                1,
                TimeUnit.SECONDS,
                AndroidSchedulers.mainThread()
            ).bindToLifecycle(this)
                .subscribe {
                // The decrement happens before drawing, so the first tick already shows one second
                // less than the initial value.
                subTime-- //每次相减1
                if (subTime<=0){
                    disposable?.dispose()
                    findViewById<TextView>(R.id.tv_time_des).text = "活动已结束"
                    return@subscribe
                }
                    // Splits subTime into days, hours, minutes and seconds, with numbers in larger
                    // red text. For example, 90061 gives 90061/86400 = 1 day, 3661/3600 = 1 hour,
                    // 61/60 = 1 minute and 1 second, shown as 01天01时01分01秒.
                    SpanUtils.with(findViewById(R.id.tv_time_des))
                    .append("离活动结束还有").setFontSize(14, true)
                    .setForegroundColor(ColorUtils.getColor(R.color.text_333))
                    .append(String.format("%02d", subTime / 86400)).setFontSize(15, true)
                    .setForegroundColor(ColorUtils.getColor(R.color.text_red))
                    .append("天").setFontSize(14, true)
                    .setForegroundColor(ColorUtils.getColor(R.color.text_333))
                    .append(String.format("%02d", (subTime % 86400) / 3600)).setFontSize(15, true)
                    .setForegroundColor(ColorUtils.getColor(R.color.text_red))
                    .append("时").setFontSize(14, true)
                    .setForegroundColor(ColorUtils.getColor(R.color.text_333))
                    .append(String.format("%02d", (subTime % 3600) / 60)).setFontSize(15, true)
                    .setForegroundColor(ColorUtils.getColor(R.color.text_red))
                    .append("分").setFontSize(14, true)
                    .setForegroundColor(ColorUtils.getColor(R.color.text_333))
                    .append(String.format("%02d", subTime % 60)).setFontSize(15, true)
                    .setForegroundColor(ColorUtils.getColor(R.color.text_red))
                    .append("秒").setFontSize(14, true)
                    .setForegroundColor(ColorUtils.getColor(R.color.text_333))
                    .create()
            }
        }
    }

    private lateinit var mAdapter: BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>

    /**
     * 设置详情列表适配器
     */
    private fun setupAdapter() {
        // Binds to mList itself, so notifyDataSetChanged redraws every section from the current
        // `info`.
        mAdapter = object : BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>(mList) {
            init {
                addItemType(0, R.layout.item_get_fee_top)
                addItemType(1, R.layout.item_get_fee_team)
                addItemType(2, R.layout.item_get_fee_rule)
                // Types 3, 4 and 5 share one image layout and differ only in which url and size
                // string they read.
                addItemType(3, R.layout.item_get_fee_image)
                addItemType(4, R.layout.item_get_fee_image)
                addItemType(5, R.layout.item_get_fee_image)
            }

            override fun convert(helper: BaseViewHolder, item: YBHomeAdapterEntity?) {
                // A null item matches no branch and its row is left unbound.
                when (item?.type) {
                    0 -> {
                        Glide
                            .with(helper.getView<ImageView>(R.id.iv_head))
                            .load(Api.imageUrl(info?.commodity?.icon2))
                            .into(helper.getView<ImageView>(R.id.iv_head))
                        helper.setText(R.id.tv_title, info?.commodity?.title)
                        helper.setText(R.id.tv_remark, info?.commodity?.simpleText)
                        helper.setText(
                            R.id.tv_user_count, "邀请${info?.activity?.userCount
                                ?: 0}位好友"
                        )
                    }
                    1->{
                        // Each bind creates a new 4-column layout manager and a nested adapter
                        // built from activityDetailList.
                        helper.setText(R.id.tv_user_count,info?.activity?.userCount?.toString())
                        helper.getView<RecyclerView>(R.id.rcv_user).apply {
                            val manager=GridLayoutManager(this@YBMyActDetailActivity,4)
                            manager.isAutoMeasureEnabled=true
                            layoutManager=manager
                            val teamList= arrayListOf<YBHomeAdapterEntity>()
                            // The first member becomes type 0 (creator layout) and every later
                            // member type 1, so the creator always sits in the first cell.
                            info?.activityDetailList?.forEachIndexed { index, activityDetail ->
                                if (index==0){
                                    teamList.add(YBHomeAdapterEntity(0,activityDetail.headimgurl?:""))
                                }else{
                                    teamList.add(YBHomeAdapterEntity(1,activityDetail.headimgurl?:""))
                                }
                            }
                            object :BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>(teamList){
                                init {
                                    addItemType(0,R.layout.item_team_creator)
                                    addItemType(1,R.layout.item_team_user)
                                }
                                override fun convert(helper: BaseViewHolder, item: YBHomeAdapterEntity?) {
                                    // The member avatar url is stored in `data`; a missing
                                    // headimgurl was replaced by "", and the placeholder icon
                                    // shows until an image loads.
                                    Glide.with(helper.getView<ImageView>(R.id.iv_head))
                                        .load(item?.data as? String)
                                        .placeholder(R.drawable.icon_task_head_add)
                                        .into(helper.getView<ImageView>(R.id.iv_head))
                                }
                            }.bindToRecyclerView(this)

                        }
                    }
                    2 -> {
                        val imageView = helper.getView<ImageView>(R.id.iv_rule)
                        Glide
                            .with(imageView)
                            .load(Api.imageUrl(info?.activity?.rule))
                            .into(imageView)
                        // ruleWidth holds "width,height". For "750,1500" on a 1080-pixel screen
                        // with dip(40) = 120, the width is 960 and the height 1920. Missing or
                        // non-numeric parts become 0, and then the layout size is left unchanged.
                        val w=info?.activity?.ruleWidth?.split(",")?.firstOrNull()?.toIntOrNull()?:0
                        val h=info?.activity?.ruleWidth?.split(",")?.lastOrNull()?.toIntOrNull()?:0
                        if (w!=0&&h!=0){
                            val params=imageView.layoutParams
                            params.width=ScreenUtils.getScreenWidth()-dip(40)
                            params.height= (params.width.toFloat() * (h.toFloat()/w.toFloat())).toInt()
                            imageView.layoutParams=params
                        }
                        // Forwards taps on ll_rule to the adapter's item-child click listener set
                        // below.
                        helper.addOnClickListener(R.id.ll_rule)
                    }
                    3, 4, 5 -> {
                        val imageView = helper.getView<ImageView>(R.id.iv_head)
                        val url = when (item.type) {
                            3 -> {
                                info?.activity?.detail
                            }
                            4 -> {
                                info?.activity?.comment
                            }
                            else -> {
                                info?.activity?.commonProblem
                            }
                        }
                        Glide
                            .with(imageView)
                            .load(Api.imageUrl(url))
                            .into(imageView)
                        // A null size string becomes "0,0", which fails the nonzero check and
                        // keeps the layout's own size.
                        val hw = when (item.type) {
                            3 -> {
                                info?.activity?.detailWidth
                            }
                            4 -> {
                                info?.activity?.commentWidth
                            }
                            else -> {
                                info?.activity?.commonProblemWidth
                            }
                        }?:"0,0"
                        // Here the first number goes to h and the last to w, and the height is
                        // screen width × w / h. With "750,1500" on a 1080-pixel screen, that gives
                        // 1080 × 1500 / 750 = 2160.
                        val h=hw.split(",").firstOrNull()?.toIntOrNull()?:0
                        val w=hw.split(",").lastOrNull()?.toIntOrNull()?:0
                        if (w!=0&&h!=0){
                            val params=imageView.layoutParams
                            params.width=ScreenUtils.getScreenWidth()
                            params.height= (params.width.toFloat() * (w.toFloat()/h.toFloat())).toInt()
                            imageView.layoutParams=params
                        }
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.rcv_free).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mAdapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.rcv_free))
        // mList is already filled before binding; this call only forces a redraw.
        mAdapter.notifyDataSetChanged()
        // Only ll_rule, registered in branch 2, reaches this handler. It opens the web screen with
        // the activity description passed under the "YBHtmlWebActivity.html" key.
        mAdapter.setOnItemChildClickListener { _, view, _ ->
            if (view.id==R.id.ll_rule){
                startActivity<YBHtmlWebActivity>(
                    "YBHtmlWebActivity.html" to info?.activity?.description
                )
            }
        }
        findViewById<RecyclerView>(R.id.rcv_free).addOnScrollListener(object :RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The offset is the layout manager's estimate of how far the list has scrolled.
                // The tab bar shows beyond 100dp and is hidden again nearer the top.
                if (recyclerView.computeVerticalScrollOffset() > dip(100) ) {
                    findViewById<LinearLayout>(R.id.ll_top_tab).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.ll_top_tab).visibility = View.GONE
                }
            }
        })
        findViewById<RecyclerView>(R.id.rcv_free).addOnChildAttachStateChangeListener(object :RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewDetachedFromWindow(view: View) {
            }

            override fun onChildViewAttachedToWindow(view: View) {
                val position=findViewById<RecyclerView>(R.id.rcv_free).getChildAdapterPosition(view)
                // 列表从第3项开始对应顶部标签
                if (position>=2){
                    tvPosition.forEachIndexed { index, view ->
                        if (position-2==index){
                            view.textColorResource=R.color.nav_blue
                        }else{
                            view.textColorResource=R.color.text_333
                        }
                    }
                }
            }
        })
        tvPosition.forEachIndexed { index, view ->
            view.setOnClickListener {
                // Label i targets row i + 2. scrollToPosition only brings the row into view and
                // does not align it to the top.
                findViewById<RecyclerView>(R.id.rcv_free).scrollToPosition(index+2)
            }
        }
    }

    /**
     * Resolved on first use, after setContentView. The order (rule, detail, comment, problem) must
     * match list types 2–5.
     */
    private val tvPosition by lazy {
        listOf(findViewById<TextView>(R.id.tv_rule),findViewById<TextView>(R.id.tv_detail),
            findViewById<TextView>(R.id.tv_comment),findViewById<TextView>(R.id.tv_problem))
    }

    /**
     * 请求详情
     */
    private fun requestForInfo() {
        // The loading indicator is dismissed in both the success and the error callbacks.
        showLoading()
        Network.get(
            Api.getMyActivityList,
            mapOf(
                "userId" to YBStorage.userId,
                "actiId" to actId
            ),
            YBMyActivityM::class.java
        ).bindToLifecycle(this)
            .subscribe({
                dismissLoading()
                // Only the first activity in the response is used. An empty or missing list leaves
                // `info` null, so the screen stays blank and refreshTime returns early.
                info = it.checkResult?.resultObject?.myActivity?.firstOrNull()
                mAdapter.notifyDataSetChanged()
                // Runs after `info` is assigned because it reads validTime from it.
                refreshTime()
            }, {
                dismissLoading()
                // On failure, `info` stays unchanged and the error message is shown to the user.
                showError(it.localizedMessage)
            })
    }
}
