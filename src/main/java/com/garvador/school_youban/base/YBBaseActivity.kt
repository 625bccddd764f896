package com.garvador.school_youban.base

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

/**
 * Base screen: sets getLayoutId(), then runs initView() and initData(). One loading dialog is
 * shared by every showLoading() call.
 */
abstract class YBBaseActivity : AppCompatActivity() {
    private var loading: QMUITipDialog? = null

    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initView()
        initData()
    }

    open fun initView() {}

    open fun initData() {}

    fun showLoading() {
        if (isFinishing || isDestroyed) return
        val dialog = loading ?: loadingDialog(this).also { loading = it }
        if (!dialog.isShowing) dialog.show()
    }

    fun dismissLoading() {
        loading?.takeIf { it.isShowing }?.dismiss()
    }

    override fun onDestroy() {
        dismissLoading()
        loading = null
        super.onDestroy()
    }
}

/** The one loading dialog of a screen or tab. */
internal fun loadingDialog(context: Context): QMUITipDialog = QMUITipDialog.Builder(context)
    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
    .setTipWord("加载中")
    .create()
