/*
 * Shows a screen that lists free-gift activities in a two-column grid and opens a detail screen
 * when an item's button is tapped. `initView` starts the network request, builds the multi-type
 * adapter over the shared `mList`, and sets up the grid layout and spacing. When the response
 * arrives, `requestForList` refills `mList` with running activities as type 0 and not-yet-started
 * ones as type 1, then refreshes the adapter. The type decides which of the two buttons each cell
 * shows. Both buttons open `YBFreeGetActivity` with the entry's data passed as JSON.
 */
package com.garvador.school_youban.main.task

import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garvador.school_youban.R
import com.garvador.school_youban.base.YBBaseActivity
import com.garvador.school_youban.config.Api
import com.garvador.school_youban.main.tab_fragment.model.YBHomeAdapterEntity
import com.garvador.school_youban.main.task.model.YBActivityListM
import com.garvador.school_youban.utils.network.Network
import com.garvador.school_youban.utils.showError
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import kotlinx.android.synthetic.main.activity_free_list.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class YBFreeListActivity : YBBaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_free_list
    }

    override fun initView() {
        super.initView()

        requestForList()

        iv_nav_back.setOnClickListener{ finish() }
        tv_nav_title.text = "商品免费带回家"

        // Type 0: running activities, type 1: activities not started yet
        mAdapter = object : BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>(mList) {
            init {
                addItemType(0, R.layout.item_free_list)
                addItemType(1, R.layout.item_free_list)
            }

            override fun convert(helper: BaseViewHolder, item: YBHomeAdapterEntity?) {
                // For type 0, `btn_click` is shown and `btn_click_unStart` is hidden; for type 1
                // it is the other way round, since `setGone(id, visible)` hides the view when
                // `visible` is false.
                when (item?.type) {
                    0 -> helper.setGone(R.id.btn_click_unStart, false)
                        .setGone(R.id.btn_click, true)
                    1 -> helper.setGone(R.id.btn_click_unStart,true)
                        .setGone(R.id.btn_click, false)
                }
                // The safe cast gives null when `data` is not an `Activity`, and every field read
                // below then falls back to null.
                val activity = item?.data as? YBActivityListM.Activity
                // Registering both button ids routes their taps to the item-child click listener
                // below, not to a whole-row click.
                helper.addOnClickListener(R.id.btn_click, R.id.btn_click_unStart)
                    .setText(R.id.btn_send_count, "已送出${activity?.sendObject}件")
                    .setText(R.id.tv_title, activity?.title)

                helper.getView<ImageView>(R.id.iv_preview)?.let {
                    Glide.with(it).load(Api.imageUrl(activity?.commodity?.icon2)).into(it)
                }
            }
        }
        mAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.btn_click, R.id.btn_click_unStart -> {
                    // `position` indexes `mList` directly because the adapter is backed by that
                    // same list and adds no header. The entry's data is serialized to JSON under
                    // the key "ACTIVITY" for the next screen.
                    startActivity<YBFreeGetActivity>("ACTIVITY" to GsonUtils.toJson(mList[position].data))
                }
            }
        }
        // Two columns, so adapter positions alternate left/right, which the item decoration below
        // relies on.
        rcv_list.layoutManager = GridLayoutManager(this, 2)
        mAdapter.bindToRecyclerView(rcv_list)

        rcv_list.addItemDecoration(object : RecyclerView.ItemDecoration(){
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Even positions sit in the left column and odd ones in the right. For example,
                // position 3 gives 3 % 2 = 1, so left is 5dp and right is 10dp. Adjacent cells
                // then share a 5 + 5 = 10dp gutter, matching the 10dp outer edges. A detached view
                // returns -1, and -1 % 2 is -1 in Kotlin, so only the bottom offset is applied.
                when(parent.getChildAdapterPosition(view) % 2){
                    0 -> {
                        outRect.left = dip(10)
                        outRect.right = dip(5)
                    }
                    1 -> {
                        outRect.left = dip(5)
                        outRect.right = dip(10)
                    }
                }
                outRect.bottom = dip(10)
            }
        })
    }

    /**
     * Assigned in `initView` and used by the response callback to refresh the grid.
     */
    private lateinit var mAdapter: BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>
    /**
     * The single backing list shared by the adapter, the click handler and the network callback.
     * It is mutated in place so the adapter sees the changes after a refresh.
     */
    private val mList = mutableListOf<YBHomeAdapterEntity>()

    private fun requestForList() {
        showLoading()
        // `bindToLifecycle` ties the subscription to this activity, so the callbacks are dropped
        // once the screen's lifecycle ends.
        Network.get(Api.getActivityList, null, YBActivityListM::class.java)
            .bindToLifecycle(this)
            .subscribe({
                dismissLoading()
                // Clearing first keeps repeated requests from duplicating entries. A null result
                // anywhere in the chain leaves the grid empty, and running activities always come
                // before unstarted ones.
                mList.clear()
                it.checkResult?.resultObject?.activityList?.forEach { activity ->
                    mList.add(YBHomeAdapterEntity(0, activity))
                }
                it.checkResult?.resultObject?.unStartactivityList?.forEach { activity ->
                    mList.add(YBHomeAdapterEntity(1, activity))
                }
                mAdapter.notifyDataSetChanged()
            }, {
                // The loading indicator is dismissed on both paths so it never stays up after a
                // failure.
                dismissLoading()
                showError(it.localizedMessage)
            })
    }
}
