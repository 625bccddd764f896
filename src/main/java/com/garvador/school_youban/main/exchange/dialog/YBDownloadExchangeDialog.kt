package com.garvador.school_youban.main.exchange.dialog

import androidx.appcompat.app.AppCompatActivity
import com.garvador.school_youban.main.exchange.model.YBInfoDetailM

// SKELETON: to be written by its issue.
class YBDownloadExchangeDialog(activity: AppCompatActivity, info: YBInfoDetailM?) {
    fun setSuccessBlock(block: () -> Unit) {}
    fun show() {}
}
