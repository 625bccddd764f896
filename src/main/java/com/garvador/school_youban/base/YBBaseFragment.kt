/*
 * Inflates the tab's layout, then runs initView() and initData() once the view exists. One loading
 * dialog per view is reused by showLoading() and is dismissed and dropped in onDestroyView().
 */
package com.garvador.school_youban.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

/**
 * Base tab: inflates getLayoutId(); once the view exists it runs initView() and initData().
 */
abstract class YBBaseFragment : Fragment() {
    private var loading: QMUITipDialog? = null

    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewReady()
    }

    /**
     * Overridable inside the module; YBBasePageFragment replaces it so that only initView() runs
     * here and initData() waits for the first onResume.
     */
    internal open fun onViewReady() {
        initView()
        initData()
    }

    open fun initView() {}

    open fun initData() {}

    /**
     * requireView() throws before onCreateView or after onDestroyView, and !! throws if the id is
     * not in the layout.
     */
    fun <T : View> findViewById(id: Int): T = requireView().findViewById<T>(id)!!

    fun showLoading() {
        // A fragment that is not attached has no context, so the call does nothing.
        val ctx = context ?: return
        val dialog = loading ?: loadingDialog(ctx).also { loading = it }
        if (!dialog.isShowing) dialog.show()
    }

    fun dismissLoading() {
        loading?.takeIf { it.isShowing }?.dismiss()
    }

    override fun onDestroyView() {
        dismissLoading()
        loading = null
        super.onDestroyView()
    }
}
