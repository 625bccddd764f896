/*
 * Shows a dialog with an integer amount and lets the user claim it with one server call. The
 * dialog is built lazily, but `init` binds its views at once, so construction creates it and
 * callers then call `show`. Tapping outside does not close it; the close icon does. The confirm
 * button shows a loading view and sends a GET with the stored user id. On success it shows a
 * success message, and that message's callback sets `isGiveCoin` to 1 on the stored login user and
 * closes the dialog. On failure it shows the error's message.
 */
package com.garvador.school_youban.main

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.garvador.school_youban.R
import com.garvador.school_youban.config.Api
import com.garvador.school_youban.utils.YBStorage
import com.garvador.school_youban.utils.createLoading
import com.garvador.school_youban.utils.network.Network
import com.garvador.school_youban.utils.showError
import com.garvador.school_youban.utils.showSuccess
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle

class YBHomeRedPackageDialog(
    private val context: AppCompatActivity,
    private val value: Int
) {

    /**
     * Outside taps are turned off, so only `iv_close`, the success path or an outside call to
     * `dismiss` can close the dialog.
     */
    private val dialog: QMUIDialog by lazy {
        QMUIDialog.CustomDialogBuilder(context)
            .setLayout(R.layout.dialog_home_redpackage)
            .setCanceledOnTouchOutside(false)
            .create()
    }

    private lateinit var tvMoney: TextView

    init {
        // Views must be bound before `show`; later calls find the listeners already set.
        setupViews()
    }

    private fun setupViews() {
        tvMoney = dialog.findViewById(R.id.tv_money)
        tvMoney.text = value.toString()

        // The container holding the layout root is made transparent and full width, so the
        // layout's own look fills the dialog width.
        dialog.findViewById<LinearLayout>(R.id.ll_root).run {
            (parent as? View)?.let {
                it.setBackgroundColor(Color.TRANSPARENT)
                it.layoutParams = it.layoutParams?.apply {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                }
            }
        }

        dialog.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dialog.dismiss()
        }

        dialog.findViewById<TextView>(R.id.btn_commit).setOnClickListener {
            // Each tap creates its own loading view, and each result path closes it.
            val loading = context.createLoading()
            loading.show()
            // The body is parsed as `Any` and never read. Only success or failure matters. The
            // lifecycle binding ties the request to the activity.
            Network.get(Api.loginConfirmScore, mapOf("userId" to YBStorage.userId), Any::class.java)
                .bindToLifecycle(context)
                .subscribe({
                    loading.dismiss()
                    context.showSuccess("领取成功"){
                        // The user is changed in place and then assigned back, so the storage
                        // setter runs; if no user is stored, the value stays null.
                        YBStorage.loginUser = YBStorage.loginUser?.also { user -> user.isGiveCoin = 1 }
                        dismiss()
                    }
                }, {
                    loading.dismiss()
                    context.showError(it.localizedMessage)
                })
        }
    }

    fun show() {
        dialog.show()
    }

    fun dismiss() {
        dialog.dismiss()
    }

}
