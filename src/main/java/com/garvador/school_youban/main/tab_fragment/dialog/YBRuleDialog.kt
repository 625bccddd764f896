/*
 * Shows a centred rule dialog built from a YBRuleM: the title comes from the first list entry and
 * the body joins the content of all entries. The dialog is created and filled in the constructor;
 * show only displays it.
 */
package com.garvador.school_youban.main.tab_fragment.dialog

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.garvador.school_youban.R
import com.garvador.school_youban.main.tab_fragment.model.YBRuleM
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import org.jetbrains.anko.backgroundColor

class YBRuleDialog(private val activity: AppCompatActivity, private val rule: YBRuleM?) {
    private val dialog = QMUIDialog.CustomDialogBuilder(activity)
        .setLayout(R.layout.dialog_rule).create()

    init {
        initView()
    }

    private fun initView() {
        (dialog.findViewById<View>(R.id.root).parent as View).backgroundColor = Color.TRANSPARENT
        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
        // A null rule or an empty list leaves the title null, which the TextView shows as empty.
        dialog.findViewById<TextView>(R.id.tv_title).text = rule?.list?.firstOrNull()?.title
        // Null contents become empty strings; entries ["a", "b"] give "a\n\rb".
        dialog.findViewById<TextView>(R.id.tv_content).text =
            rule?.list?.map { it.content ?: "" }
                ?.joinToString("\n\r")
    }

    fun show() {
        dialog.show();
    }
}
