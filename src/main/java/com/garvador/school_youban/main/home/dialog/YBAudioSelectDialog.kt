/*
 * Shows a bottom sheet that lists column units and marks the one whose suId matches suid in red.
 * It reports the unit the user taps. setupView inflates and wires the sheet once, in the
 * constructor, so show can open the same rows again. suid is shared state: the row binder reads it
 * to colour rows, and the click listener overwrites it before calling complete.
 */
package com.garvador.school_youban.main.home.dialog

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
import com.garvador.school_youban.main.home.model.YBModuleUnitInfoM
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton

class  YBAudioSelectDialog(
    val context: AppCompatActivity,
    val dataList: List<YBModuleUnitInfoM.ColumnUnit>,
    var suid: String?
) {
    private val pop = QMUIBottomSheet(context)
    /**
     * Read only when a row is tapped, so it may be assigned after construction; the close and
     * submit buttons dismiss the sheet without calling it.
     */
    var complete: ((unit: YBModuleUnitInfoM.ColumnUnit?) -> Unit)? = null


    private val itemView = LayoutInflater.from(context).inflate(R.layout.dialog_audio_select, null)

    private lateinit var ivClose: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var tvSort: TextView
    private lateinit var btnSubmit: QMUIRoundButton
    private lateinit var rcvWords: RecyclerView
    private lateinit var mAdapter: BaseQuickAdapter<YBModuleUnitInfoM.ColumnUnit, BaseViewHolder>

    init {
        pop.addContentView(itemView)
        setupView()
    }


    private fun setupView() {
        ivClose = itemView.findViewById(R.id.iv_close)
        ivClose.setOnClickListener {
            pop.dismiss()
        }
        tvTitle = itemView.findViewById(R.id.tv_title)
        tvSort = itemView.findViewById(R.id.tv_sort)
        // The count in the title is fixed at construction from dataList.size and is not updated
        // later.
        tvTitle.text = "专栏目录（${dataList.size}）"
        btnSubmit = itemView.findViewById(R.id.btn_submit)
        btnSubmit.setOnClickListener {
            pop.dismiss()
        }

        rcvWords = itemView.findViewById(R.id.rcv_words)

        rcvWords.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        mAdapter = object : BaseQuickAdapter<YBModuleUnitInfoM.ColumnUnit, BaseViewHolder>(
            R.layout.item_audio_menu_selected,
            dataList
        ) {
            // A row's suId is compared as a string with suid, so a null suId matches only when
            // suid is null. unitType 1 gets the audio label, and any other value, including null,
            // gets the video label.
            override fun convert(helper: BaseViewHolder, item: YBModuleUnitInfoM.ColumnUnit?) {
                helper.setText(R.id.btn_type, if (item?.unitType != 1) "视频" else "音频")
                    .setText(R.id.tv_desc, item?.title)
                    .setTextColor(
                        R.id.tv_desc,
                        ColorUtils.getColor(if (item?.suId?.toString() == suid) R.color.qmui_config_color_red else R.color.text_333)
                    )
            }


        }
        mAdapter.bindToRecyclerView(rcvWords)
        mAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                suid = dataList[i].suId?.toString()
                // Repaints every row so the red highlight moves to the tapped unit.
                mAdapter.notifyDataSetChanged()
                pop.dismiss()
                // Searches by the new suid instead of taking dataList[i]. When several units share
                // that suId, the last one is passed; for example, with suIds 5, 7, 5 and row 0
                // tapped, the unit at index 2 is returned.
                complete?.let { block ->
                    // 从后往前找与当前 suid 匹配的单元
                    val unit = dataList.findLast { it.suId?.toString() == suid }
                    block.invoke(unit)

                }

            }
        })
    }

    fun show() = pop.show()
}
