/*
 * Shows a bottom sheet of word libraries where the user ticks any number of rows, with a
 * select-all toggle, and hands back the ticked libraries on submit. indexSet holds the ticked row
 * positions and is the only selection state: the row binder, the select-all row, the item click
 * listener and the submit button all read or change it. The selection survives dismissal, so
 * showing the same instance again restores the previous ticks. Assign complete before submit; it
 * receives libraries in list order, not tap order.
 */
package com.garvador.school_youban.main.home.dialog

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garvador.school_youban.R
import com.garvador.school_youban.main.home.model.YBAudioClassM
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton

import org.jetbrains.anko.imageResource

class  YBWordsSelectDialog(
    val context: AppCompatActivity,
    val dataList: List<YBAudioClassM.WordsLibrary>
) {
    private val pop = QMUIBottomSheet(context)
    var complete: ((wordsList: List<YBAudioClassM.WordsLibrary>) -> Unit)? = null


    private val itemView = LayoutInflater.from(context).inflate(R.layout.dialog_words_select, null)

    private lateinit var ivClose: ImageView
    private lateinit var llTotal: LinearLayout
    private lateinit var ivTotal: ImageView
    private lateinit var btnSubmit: QMUIRoundButton
    private lateinit var rcvWords: RecyclerView
    private lateinit var mAdapter: BaseQuickAdapter<YBAudioClassM.WordsLibrary, BaseViewHolder>

    // 选中的单词索引
    private val indexSet = mutableSetOf<Int>()

    init {
        pop.addContentView(itemView)
        setupView()
    }


    private fun setupView() {
        ivClose = itemView.findViewById(R.id.iv_close)
        ivClose.setOnClickListener {
            pop.dismiss()
        }
        llTotal = itemView.findViewById(R.id.ll_total)
        ivTotal = itemView.findViewById(R.id.iv_total)
        llTotal.setOnClickListener {
            // Anything short of a full selection, including none, selects all, and only a full
            // selection clears. With an empty dataList nothing is added, yet the icon still
            // switches to the ticked image.
            if (indexSet.size == 0 || indexSet.size != dataList.size) {
                repeat(dataList.size) {
                    indexSet.add(it)
                }
                ivTotal.imageResource = R.drawable.icon_home_select2
                mAdapter.notifyDataSetChanged()
            } else {
                indexSet.clear()
                ivTotal.imageResource = R.drawable.icon_home_select
                mAdapter.notifyDataSetChanged()
            }
        }
        btnSubmit = itemView.findViewById(R.id.btn_submit)
        btnSubmit.setOnClickListener {
            // The sheet closes even when nothing is ticked, but complete is called only with a
            // non-empty selection.
            pop.dismiss()
            if (indexSet.size != 0) {
                val list = mutableListOf<YBAudioClassM.WordsLibrary>()
                // Sorting turns the unordered set into list order; for example, ticking rows 3
                // then 0 yields dataList[0], dataList[3].
                indexSet.sorted().forEach {
                    list.add(dataList[it])
                }

                complete?.invoke(list)
            }
        }

        rcvWords = itemView.findViewById(R.id.rcv_words)

        rcvWords.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        mAdapter = object : BaseQuickAdapter<YBAudioClassM.WordsLibrary, BaseViewHolder>(
            R.layout.item_audio_selected,
            dataList
        ) {
            override fun convert(helper: BaseViewHolder, item: YBAudioClassM.WordsLibrary?) {
                helper.setImageResource(
                    R.id.iv_status,
                    if (indexSet.contains(helper.adapterPosition)) R.drawable.icon_home_select2 else R.drawable.icon_home_select
                )
                    .setText(R.id.tv_content, item?.words)

            }


        }
        mAdapter.bindToRecyclerView(rcvWords)
        mAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                // Toggles membership, so a second tap on the same row unticks it.
                if (indexSet.contains(i)) indexSet.remove(i) else indexSet.add(i)
                LogUtils.e(indexSet)
                mAdapter.notifyDataSetChanged()
                // Keeps the select-all icon in step with the rows: it shows as ticked only when
                // every row is ticked.
                ivTotal.imageResource = if (indexSet.size == dataList.size) R.drawable.icon_home_select2 else R.drawable.icon_home_select

            }
        })
    }

    fun show() = pop.show()
}
