/*
 * Shows a bottom sheet that lists Track items, highlights the one at currentIndex and reports a
 * tapped row's position through complete. The constructor creates the sheet and inflates its
 * layout, then init attaches the layout and wires every view, so show and reloadData can be used
 * as soon as the object exists. Pull-to-refresh and load-more gestures are passed to refreshBlock
 * and loadMoreBlock, which the caller sets and which receive the refresh layout. The adapter reads
 * dataList directly, so reloadData only redraws rows.
 */
package com.garvador.school_youban.main.listen.dialog

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ColorUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garvador.school_youban.R
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.ximalaya.ting.android.opensdk.model.track.Track

/**
 * The adapter keeps dataList itself, so new rows appear on reloadData only if the caller changed
 * that same list object in place; currentIndex is updated on each tap, so the selection is kept by
 * this instance.
 */
class YBTrackSelectDialog(val context: AppCompatActivity,private val dataList:List<Track>, private var currentIndex:Int = 0) {

    private val pop = QMUIBottomSheet(context)
    private val itemView: View = LayoutInflater.from(context).inflate(R.layout.dialog_track_select, null)

    private lateinit var ivClose: ImageView
    private lateinit var tvSort: TextView
    private lateinit var tvTitle: TextView
    private lateinit var btnSubmit: QMUIRoundButton
    private lateinit var rcvWords: RecyclerView
    private lateinit var mAdapter:BaseQuickAdapter<Track,BaseViewHolder>

    /**
     * Receives the zero-based adapter position of the tapped row, after the sheet has been
     * dismissed.
     */
    var complete:((Int)->Unit)? = null

    /**
     * Both blocks are read when the gesture fires, so they may be assigned or replaced after
     * construction; while null, the gesture is ignored.
     */
    var refreshBlock:((SmartRefreshLayout)->Unit)? = null
    var loadMoreBlock:((SmartRefreshLayout)->Unit)? = null
    private lateinit var refreshLayout:SmartRefreshLayout

    /**
     * The content view is added before setupView runs, and setupView fills every lateinit field
     * that reloadData and show rely on.
     */
    init {
        pop.addContentView(itemView)
        setupView()
    }

    /**
     * While the sheet is hidden the call is skipped and no redraw happens.
     */
    fun reloadData(){
        if (pop.isShowing){
            mAdapter.notifyDataSetChanged()
        }
    }

    private fun setupView(){
       ivClose =itemView.findViewById(R.id.iv_close)
        ivClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pop.dismiss()
            }
        })
        tvTitle =itemView.findViewById(R.id.tv_title)
        tvSort =itemView.findViewById(R.id.tv_sort)
        // The title is set to an empty string here, and nothing else in this class sets it again.
        tvTitle.text = ""
        refreshLayout = itemView.findViewById(R.id.refresh_layout)

        btnSubmit =itemView.findViewById(R.id.btn_submit)
        // The submit button only closes the sheet and does not call complete, so the caller hears
        // only about row taps.
        btnSubmit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pop.dismiss()
            }
        })
        rcvWords =  itemView.findViewById(R.id.rcv_words)

        rcvWords.layoutManager = LinearLayoutManager(context,RecyclerView.VERTICAL,false)

        mAdapter = object: BaseQuickAdapter<Track,BaseViewHolder>(R.layout.item_book_list,dataList){
            override fun convert(helper: BaseViewHolder, item: Track?) {

                // Each row compares its own position with currentIndex. For example, with
                // currentIndex 2, row 2 gets qmui_btn_blue_text and icon_audio_2, and every other
                // row gets text_666 and icon_audio_3. A null item shows a null title.
                helper.setText(R.id.tv_name,item?.trackTitle)
                    .setTextColor(R.id.tv_name,ColorUtils.getColor(if (currentIndex == helper.adapterPosition) R.color.qmui_btn_blue_text else R.color.text_666))
                    .setImageResource(R.id.iv_status,if (currentIndex == helper.adapterPosition) R.drawable.icon_audio_2 else R.drawable.icon_audio_3)
            }
        }
        mAdapter.bindToRecyclerView(rcvWords)

        mAdapter.setOnItemClickListener(object :BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                i: Int
            ) {
                // The index is stored and the list redrawn before dismissing, so the highlight is
                // already moved on the next show. complete runs last and receives the same
                // position i.
                currentIndex = i
                mAdapter.notifyDataSetChanged()
                pop.dismiss()
                complete?.invoke(i)
            }

        })

        // The listener argument is cast to SmartRefreshLayout so the block gets the typed layout
        // it was wired to.
        refreshLayout.setOnRefreshListener { refreshBlock?.invoke(it as SmartRefreshLayout) }
        refreshLayout.setOnLoadMoreListener { loadMoreBlock?.invoke(it as SmartRefreshLayout) }
    }

    fun show(){
        pop.show()
    }


}
