/*
 * Builds a QMUI dialog from dialog_protocol, embeds a web view of the privacy page and wires its
 * two buttons: cancel dismisses and exits the app, agree dismisses and sets YBStorage.agree to
 * true. All setup runs once in init, so callers only construct and call show().
 */
package com.garvador.school_youban.launch.dialog

import android.widget.FrameLayout
import android.widget.LinearLayout
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.AppUtils
import com.just.agentweb.AgentWeb
import com.garvador.school_youban.R
import com.garvador.school_youban.utils.YBStorage
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton

/**
 * Description:    用户协议 Dialog 适配
 */
class YBProtocolDialogAdapter(private val context: AppCompatActivity, val showBottom: Boolean = true) {

    /**
     * Declared before init, so it already exists when setupView runs; Kotlin runs property
     * initializers and init blocks in source order.
     */
    private val dialog: QMUIDialog =
        QMUIDialog.CustomDialogBuilder(context).setLayout(R.layout.dialog_protocol).create()

    init {
        setupView()
    }

    fun show() {
        dialog.show()
    }

    private fun setupView() {
        // Loads the privacy page into dialog_view, filling it in both directions.
        AgentWeb.with(context)
            .setAgentWebParent(dialog.findViewById<ViewGroup>(R.id.dialog_view), FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            .closeIndicator()
            .createAgentWeb()
            .go("https://www.app-portal.example/docs/H5/privacy.html")
        dialog.findViewById<QMUIRoundButton>(R.id.btn_cancel).setOnClickListener {
            dialog.dismiss()
            AppUtils.exitApp()
        }
        dialog.findViewById<QMUIRoundButton>(R.id.btn_agree).setOnClickListener {
            dialog.dismiss()
            YBStorage.agree = true
        }
        // With showBottom false the button row is gone, leaving a read-only view of the page; the
        // listeners are still attached.
        dialog.findViewById<LinearLayout>(R.id.ll_bottom).apply {
            visibility = if (showBottom) View.VISIBLE else View.GONE
        }
    }

}
