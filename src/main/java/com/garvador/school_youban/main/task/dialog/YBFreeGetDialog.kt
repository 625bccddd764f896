/*
 * Shows a QMUI custom dialog with a 3-column grid of six items, one of which is selected at a
 * time. All setup happens in the constructor through initView. Tapping an item stores its position
 * in currentIndex and rebinds the grid, and convert then marks only that position as selected. An
 * item decoration adds spacing around each cell, and show only displays the dialog that is already
 * built.
 */
package com.garvador.school_youban.main.task.dialog

import android.graphics.Rect
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.blankj.utilcode.util.ColorUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garvador.school_youban.R
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

import org.jetbrains.anko.dip

class YBFreeGetDialog(private val activity: AppCompatActivity) {
    private val dialog = QMUIDialog.CustomDialogBuilder(activity)
            .setLayout(R.layout.dialog_free_get)
            .create()
    /**
     * The item values are never read by convert, so only the count of six matters.
     */
    private val mList = mutableListOf<Any>(1, 1, 1, 1, 1, 1)
    private lateinit var rcvList: RecyclerView
    private lateinit var mAdapter: BaseQuickAdapter<Any, BaseViewHolder>
    init {
        initView()
    }

    private fun initView() {
        rcvList = dialog.findViewById<RecyclerView>(R.id.rcv_list)
        val manager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        manager.setAutoMeasureEnabled(true)
        rcvList.layoutManager = manager
        // convert compares each holder's adapterPosition with currentIndex: the selected cell gets
        // red text with rl_select visible, and every other cell gets grey text with rl_normal
        // visible.
        mAdapter = object : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_dialog_fee_get, mList) {
            override fun convert(helper: BaseViewHolder, item: Any?) {
                helper.setTextColor(R.id.tv_name, ColorUtils.getColor(
                        if (helper.adapterPosition == currentIndex) R.color.text_red
                        else R.color.text_666
                ))
                        .setVisible(R.id.rl_normal, helper.adapterPosition != currentIndex)
                        .setVisible(R.id.rl_select, helper.adapterPosition == currentIndex)
            }

        }
        mAdapter.bindToRecyclerView(rcvList)
        mAdapter.setOnItemClickListener { adapter, _, position ->
            currentIndex = position
            // Every item is rebound, so the previously selected cell also returns to its normal
            // look.
            adapter.notifyDataSetChanged()
        }
        rcvList.addItemDecoration(object : RecyclerView.ItemDecoration(){
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // If the view has no adapter position this returns -1, and -1 % 3 is -1 in Kotlin,
                // so no branch matches and only the bottom gap is set.
                val position = parent.getChildAdapterPosition(view)
                // Horizontal spacing depends on the item's column in the 3-column grid
                when (position % 3) {
                    // Each cell gives up 8dp of width in total (8+0, 4+4, 0+8), so the three
                    // columns stay equal; for example, position 4 gives 4 % 3 = 1, the middle
                    // column.
                    0 -> {
                        outRect.right = activity.dip(8)
                    }
                    1 -> {
                        outRect.left = activity.dip(4)
                        outRect.right = activity.dip(4)
                    }
                    2 -> {
                        outRect.left = activity.dip(8)
                    }
                }
                outRect.bottom = activity.dip(8)
            }
        })
    }

    /**
     * This is declared after the init block, so its initializer runs after initView. That works
     * because initView only reads it later, from callbacks.
     */
    private var currentIndex = 0
    fun show(){
        dialog.show()
    }
}
