/*
 * A confirmation dialog for exchanging one material for points. Its texts are filled once from
 * info and from the stored user's starCoin. Confirming sends the exchange; on a "0000" reply the
 * returned user replaces the stored one and the optional success block runs.
 */
package com.garvador.school_youban.main.exchange.dialog

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.garvador.school_youban.R
import com.garvador.school_youban.config.Api
import com.garvador.school_youban.launch.model.YBLoginUserM
import com.garvador.school_youban.main.exchange.model.YBInfoDetailM
import com.garvador.school_youban.utils.YBStorage
import com.garvador.school_youban.utils.network.Network
import com.garvador.school_youban.utils.showError
import com.garvador.school_youban.utils.showSuccess
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle

/**
 * 资料兑换确认：所需积分和我的积分，确认后向服务器兑换。
 */
class YBDownloadExchangeDialog(private val activity: AppCompatActivity, private val info: YBInfoDetailM?) {
    private val dialog = QMUIDialog.CustomDialogBuilder(activity)
        .setLayout(R.layout.dialog_download_exchange).create()
    /**
     * Set by the caller through setSuccessBlock before confirming; it runs only after a successful
     * exchange.
     */
    private var successBlock: (() -> Unit)? = null

    init {
        // The texts are fixed at construction, so points that change later are not shown until a
        // new dialog is made.
        dialog.findViewById<TextView>(R.id.tv_points).text = "兑换需要${info?.exchangePoints ?: 0}积分"
        dialog.findViewById<TextView>(R.id.tv_coin).text = "我的积分：${YBStorage.loginUser?.starCoin ?: 0}"
        dialog.findViewById<TextView>(R.id.btn_cancel).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<TextView>(R.id.btn_confirm).setOnClickListener { exchange() }
    }

    fun setSuccessBlock(block: () -> Unit) {
        successBlock = block
    }

    private fun exchange() {
        // bindToLifecycle(activity) ties the request to the host activity, not to the dialog.
        Network.get<YBLoginUserM>(
            Api.dataDownloadExchange,
            mapOf("userId" to YBStorage.userId, "commodityId" to info?.id)
        ).bindToLifecycle(activity)
            .subscribe({
                // The dialog closes on any reply, success or refusal; on a network error it stays
                // open.
                dialog.dismiss()
                // A refusal (too few points) leaves the points and the page as they are.
                if (it.checkResult?.resultCode != "0000") {
                    activity.showError(it.checkResult?.resultMessage)
                    return@subscribe
                }
                // The stored user is replaced by the server's reply, so the new points come from
                // the server rather than from local arithmetic.
                YBStorage.loginUser = it.checkResult?.resultObject
                activity.showSuccess(it.checkResult?.resultMessage)
                successBlock?.invoke()
            }, {
                activity.showError(it.localizedMessage)
            })
    }

    fun show() {
        dialog.show()
    }
}
