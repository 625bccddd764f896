package com.garvador.school_youban.main.task

import com.garvador.school_youban.R
import com.garvador.school_youban.base.YBBaseActivity
import com.garvador.school_youban.main.mine.model.YBMyActivityM
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

// SKELETON: to be written by its issue.
class YBFreeGetActivity : YBBaseActivity() {
    var finishDialog: QMUIDialog? = null
    var info: YBMyActivityM.MyActivity? = null
    override fun getLayoutId() = R.layout.activity_launch
    fun requestForGoods(addressId: Int, block: () -> Unit) {}
}
