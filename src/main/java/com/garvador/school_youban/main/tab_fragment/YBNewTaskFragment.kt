/*
 * Shows a two-column grid of activities fetched from the network, in which both running and
 * not-yet-started entries open YBFreeGetActivity when tapped. initView sets up the navigation bar,
 * the adapter, the click handlers and the grid spacing. requestForList fills the shared mList and
 * refreshes that adapter, so it must run only after initView has assigned mAdapter. The navigation
 * bar's right text opens a rule dialog loaded on demand, and its right icon shares a link that
 * carries YBStorage.userId.
 */
package com.garvador.school_youban.main.tab_fragment

import android.graphics.Color
import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garvador.school_youban.R
import com.garvador.school_youban.base.YBBaseFragment
import com.garvador.school_youban.config.Api
import com.garvador.school_youban.main.tab_fragment.dialog.YBRuleDialog
import com.garvador.school_youban.main.tab_fragment.model.YBHomeAdapterEntity
import com.garvador.school_youban.main.tab_fragment.model.YBRuleM
import com.garvador.school_youban.main.task.YBFreeGetActivity
import com.garvador.school_youban.main.task.model.YBActivityListM
import com.garvador.school_youban.utils.YBStorage
import com.garvador.school_youban.utils.network.Network
import com.garvador.school_youban.utils.shareFriend
import com.garvador.school_youban.utils.showError
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle

import org.jetbrains.anko.support.v4.dip
import org.jetbrains.anko.support.v4.startActivity

class YBNewTaskFragment : YBBaseFragment() {
    /**
     * Backing list handed to the adapter by reference; requestForList edits it in place, so the
     * adapter and the click handlers always read the same entries by position.
     */
    private val mList = mutableListOf<YBHomeAdapterEntity>()
    /**
     * Assigned in initView; using it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mAdapter: BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>


    override fun getLayoutId(): Int {
        return R.layout.fragment_new_task
    }

    override fun initView() {
        super.initView()
        findViewById<ImageView>(R.id.iv_nav_back).visibility = View.GONE
        findViewById<TextView>(R.id.tv_nav_title).text = ""

        findViewById<TextView>(R.id.tv_nav_right).text = "规则"
        findViewById<TextView>(R.id.tv_nav_right).setOnClickListener {
            showLoading()
            // The request is bound to the fragment's lifecycle, so neither callback runs after the
            // fragment is torn down, and the loading indicator is dismissed on both success and
            // error.
            Network.get<YBRuleM>(Api.getRule, mapOf("partenCode" to Api.partenCode, "dataType" to 4)).bindToLifecycle(this@YBNewTaskFragment).subscribe({
                dismissLoading()
                // resultObject may be null here, and it is passed to the dialog as is.
                val dialog = YBRuleDialog(activity as AppCompatActivity, it.checkResult?.resultObject)
                dialog.show()
            }, {
                dismissLoading()
                showError(it.localizedMessage)
            })
        }


        findViewById<ImageView>(R.id.iv_nav_right).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_nav_right).setOnClickListener {
            (activity as AppCompatActivity).shareFriend(R.drawable.icon_share_free, "https://share.example/h5/indexapp.html?uid=${YBStorage.userId}&fxtype=4")
        }
        findViewById<RelativeLayout>(R.id.rl_nav_content).setBackgroundColor(Color.TRANSPARENT)

        mAdapter = object :
                BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>(mList) {
            // Both item types share one layout; the type only decides which of the two buttons
            // convert shows.
            init {
                addItemType(0, R.layout.item_free_list)
                addItemType(1, R.layout.item_free_list)
            }

            // Type 0 shows btn_click and hides btn_click_unStart; type 1 does the reverse, and a
            // null item or any other type leaves both as the recycled view had them.
            override fun convert(helper: BaseViewHolder, item: YBHomeAdapterEntity?) {
                when (item?.type) {
                    0 -> {
                        helper.setGone(R.id.btn_click_unStart, false).setGone(R.id.btn_click, true)
                    }
                    1 -> {
                        helper.setGone(R.id.btn_click_unStart, true).setGone(R.id.btn_click, false)
                    }
                }
                // A failed cast gives null, so the title and count text then render from null
                // values rather than throwing.
                val data = item?.data as? YBActivityListM.Activity
                helper.addOnClickListener(R.id.btn_click,R.id.btn_click_unStart)
                        .setText(R.id.btn_send_count, "已送出${data?.sendObject}件")
                        .setText(R.id.tv_name, data?.title)
                helper.getView<ImageView>(R.id.iv_icon)?.apply {
                    // The icon source depends on giftType: 1 uses the commodity's icon1, 2 uses
                    // dataManagerment's icon, and any other value passes null to Api.imageUrl.
                    Glide.with(this).load(Api.imageUrl(when (data?.giftType) {
                        1 -> {
                            data.commodity?.icon1
                        }
                        2 -> {
                            data.dataManagerment?.icon
                        }
                        else -> {
                            null
                        }

                    })).into(this)
                }
            }
        }

        // A tap on the whole cell and a tap on either button lead to the same screen, passing the
        // activity id as a string with TYPE 1.
        mAdapter.setOnItemClickListener { adapter, view, i ->
            LogUtils.e((mList[i].data as? YBActivityListM.Activity)?.id?.toString())
            startActivity<YBFreeGetActivity>("ID" to (mList[i].data as? YBActivityListM.Activity)?.id?.toString(),"TYPE" to 1)
        }
        mAdapter.setOnItemChildClickListener { adapter, view, i ->
            when (view.id) {
               R.id.btn_click ,R.id.btn_click_unStart-> {
                   LogUtils.e((mList[i].data as? YBActivityListM.Activity)?.id?.toString())
                   startActivity<YBFreeGetActivity>("ID" to (mList[i].data as? YBActivityListM.Activity)?.id?.toString(),"TYPE" to 1)
               }
           }
        }
        findViewById<RecyclerView>(R.id.rcv_list).layoutManager = GridLayoutManager(context, 2)
        // The adapter attaches itself to the RecyclerView, which needs to exist before child-click
        // listeners can be dispatched.
        mAdapter.bindToRecyclerView(findViewById(R.id.rcv_list))
        // Two-column grid: wider outer margins, narrower gap between columns
        findViewById<RecyclerView>(R.id.rcv_list).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // Column is inferred from adapter position parity, which matches the two-span grid
                // only while every item takes one span; for example, position 3 gives 1, the right
                // column, with 5dp left and 10dp right.
                when (parent.getChildAdapterPosition(view) % 2) {
                    0 -> {
                        outRect.left = dip(10)
                        outRect.right = dip(5)
                    }
                    1 -> {
                        outRect.left = dip(5)
                        outRect.right = dip(10)
                    }
                }
                // Every cell gets a 10dp bottom gap regardless of column.
                outRect.bottom = dip(10)
            }
        })

    }

    fun requestForList() {
        showLoading()
        Network.get<YBActivityListM>(Api.getActivityList, null).bindToLifecycle(this)
                .subscribe({
                    dismissLoading()
                    // Clearing first means a repeated call replaces rather than appends, and a
                    // response without lists leaves the grid empty.
                    mList.clear()
                    it.checkResult?.resultObject?.activityList?.forEach {
                        mList.add(YBHomeAdapterEntity(0, it))
                    }
                    // Not-yet-started entries are appended after the running ones, so they always
                    // appear later in the grid.
                    it.checkResult?.resultObject?.unStartactivityList?.forEach {
                        mList.add(YBHomeAdapterEntity(1, it))
                    }
                    // A full refresh is used because the list may shrink, grow or reorder between
                    // calls.
                    mAdapter.notifyDataSetChanged()
                }, {
                    dismissLoading()
                    showError(it.localizedMessage)
                })
    }


}
