/*
 * Shows an HTML string passed in the `HTML` intent extra inside a WebView, under a nav bar with a
 * back button and a fixed title. With no extra, or an empty one, only the nav bar is set up and
 * the page stays blank.
 */
package com.garvador.school_youban.main

import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.garvador.school_youban.R
import com.garvador.school_youban.base.YBBaseActivity

class YBHtmlWebActivity : YBBaseActivity() {

    companion object {
        const val HTML = "YBHtmlWebActivity.html"
    }

    override fun getLayoutId(): Int = R.layout.activity_html_web

    /**
     * Stays empty unless the intent carries the `HTML` extra.
     */
    private var html: String? = ""

    override fun initView() {
        super.initView()

        if (intent.hasExtra(HTML)) {
            html = intent.getStringExtra(HTML)
        }

        findViewById<ImageView>(R.id.iv_nav_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_nav_title).run {
            text = "有班学堂"
        }

        // The nav bar is wired before this return, so back still works when there is no content.
        if (html.isNullOrEmpty()) return
        // Logs the whole HTML at error level.
        LogUtils.e(html)
        findViewById<WebView>(R.id.webView).run {
            // Loaded as UTF-8 HTML text, so "#", "%" and Chinese text are shown as written.
            loadDataWithBaseURL(null, html ?: "", "text/html", "utf-8", null)
        }
    }

}
