/*
 * Shows a bottom sheet where the user picks one grade from a three-column grid and confirms it.
 * The grade items passed in also hold the selection state: tapping a cell rewrites their selected
 * flags, each cell is drawn from its flag, and submit reports the first flagged item through the
 * callback set by setCallback. The constructor inflates and wires every view, and show only
 * displays the sheet, so the callback can be attached at any point before submit is tapped.
 */
package com.garvador.school_youban.main.tab_fragment.dialog

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ColorUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garvador.school_youban.R
import com.garvador.school_youban.main.tab_fragment.model.YBDownloadGradeM
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton

class YBExchangeGradeSelectDialog(
    val context: AppCompatActivity,
    private val gradeList: List<YBDownloadGradeM>
) {
    private val pop: QMUIBottomSheet = QMUIBottomSheet(context)
    private lateinit var ivClose: ImageView
    private lateinit var btnSubmit: QMUIRoundButton
    private lateinit var rcvTypes: RecyclerView
    private lateinit var rcvGrade: RecyclerView
    private lateinit var rcvSemester: RecyclerView
    private val itemView: View =
        LayoutInflater.from(context).inflate(R.layout.dialog_exchange_grade_select, null)
    private lateinit var mTypeAdapter: BaseQuickAdapter<Any, BaseViewHolder>
    private lateinit var mSemesterAdapter: BaseQuickAdapter<Any, BaseViewHolder>
    private lateinit var mGradeAdapter: BaseQuickAdapter<YBDownloadGradeM, BaseViewHolder>
    /**
     * Stays null until setCallback runs; submit then still closes the sheet but reports nothing.
     */
    private var complete: ((YBDownloadGradeM?) -> Unit)? = null

    /**
     * Relies on pop and itemView already being set, which holds because their initialisers sit
     * above this block and Kotlin runs initialisers and init blocks in textual order.
     */
    init {
        pop.addContentView(itemView)
        setupView()
    }

    /**
     * Returns this so construction, callback and display can be chained, for example
     * YBExchangeGradeSelectDialog(activity, list).setCallback { ... }.show().
     */
    fun setCallback(complete: ((YBDownloadGradeM?) -> Unit)?): YBExchangeGradeSelectDialog {
        this.complete = complete
        return this
    }

    private fun setupView() {
        ivClose = itemView.findViewById(R.id.iv_close)
        // Closing dismisses without invoking the callback, so a cancelled sheet reports nothing to
        // the caller.
        ivClose.setOnClickListener {
            pop.dismiss()
        }
        btnSubmit = itemView.findViewById(R.id.btn_submit)
        btnSubmit.setOnClickListener {
            pop.dismiss()
            // Hands the first selected grade (or null) to the callback
            complete?.let { it(gradeList.find { v -> v.selected == true }) }
        }
        // Created with no rows, so it draws nothing until items are added; a row at adapter
        // position 1 gets the bar and the darker title colour, and every other row gets the
        // lighter colour.
        mTypeAdapter = object :
            BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_exchange_title, emptyList()) {
            override fun convert(helper: BaseViewHolder, item: Any?) {
                helper.setVisible(
                    R.id.view_bar,
                    helper.adapterPosition == 1
                )
                    .setTextColor(
                        R.id.tv_title,
                        if (helper.adapterPosition == 1) ColorUtils.getColor(R.color.text_333) else ColorUtils.getColor(
                            R.color.text_666
                        )
                    )
            }
        }
        rcvTypes = itemView.findViewById(R.id.rcv_types)
        rcvTypes.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        mTypeAdapter.bindToRecyclerView(rcvTypes)
        // Backed by gradeList itself, so cells show the caller's objects and their current
        // selected values; a grade already flagged when the sheet opens appears highlighted.
        mGradeAdapter = object :
            BaseQuickAdapter<YBDownloadGradeM, BaseViewHolder>(R.layout.item_grade_select, gradeList) {
            override fun convert(helper: BaseViewHolder, item: YBDownloadGradeM?) {
                helper.setBackgroundRes(
                    R.id.tv_name,
                    if (item?.selected == true)
                        R.drawable.shape_exchange_grade_select
                    else
                        R.drawable.shape_exchange_grade
                )
                    .setTextColor(
                        R.id.tv_name,
                        if (item?.selected == true)
                            ColorUtils.getColor(R.color.white)
                        else
                            ColorUtils.getColor(R.color.text_333)
                    )
                    .setText(
                        R.id.tv_name,
                        item?.gradeName
                    )
            }
        }
        rcvGrade = itemView.findViewById(R.id.rcv_grade)
        // Three cells per row, so six grades fill two rows.
        val gradeLayoutManager = GridLayoutManager(context, 3)
        gradeLayoutManager.setAutoMeasureEnabled(false)
        rcvGrade.layoutManager = gradeLayoutManager
        mGradeAdapter.bindToRecyclerView(rcvGrade)
        // Single selection: with index 2 selected, tapping index 0 clears every flag, sets index
        // 0, and the full redraw gives index 0 the selected background and white text. Tapping the
        // already selected cell returns early, so a selection can't be cleared from here.
        mGradeAdapter.setOnItemClickListener { adapter, view, position ->
            if (gradeList[position].selected == true) {
                return@setOnItemClickListener
            }
            gradeList.forEach {
                it.selected = false
            }
            gradeList[position].selected = true
            mGradeAdapter.notifyDataSetChanged()
        }
        // Two placeholder items: both show the same fixed label, position 0 is always drawn as
        // selected, and with no click listener this choice never changes and is never reported.
        mSemesterAdapter = object : BaseQuickAdapter<Any, BaseViewHolder>(
            R.layout.item_grade_select,
            listOf<Any>(1, 1)
        ) {
            override fun convert(helper: BaseViewHolder, item: Any?) {
                helper.setBackgroundRes(
                    R.id.tv_name,
                    if (helper.adapterPosition == 0)
                        R.drawable.shape_exchange_grade_select
                    else
                        R.drawable.shape_exchange_grade
                )
                    .setTextColor(
                        R.id.tv_name,
                        if (helper.adapterPosition == 0)
                            ColorUtils.getColor(R.color.white)
                        else
                            ColorUtils.getColor(R.color.text_333)
                    )
                    .setText(R.id.tv_name, "上学期")
            }
        }
        rcvSemester = itemView.findViewById(R.id.rcv_semester)
        val semesterLayoutManager = GridLayoutManager(context, 3)
        semesterLayoutManager.setAutoMeasureEnabled(false)
        rcvSemester.layoutManager = semesterLayoutManager
        mSemesterAdapter.bindToRecyclerView(rcvSemester)
    }

    fun show() {
        pop.show()
    }
}
