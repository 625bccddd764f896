/*
 * Opens the web address passed in the `URL` intent extra with AgentWeb, under a nav bar with a
 * back button and a fixed title. The web view fills `fl_content` and uses AgentWeb's default
 * progress indicator. With no extra, or an empty one, nothing is loaded and only the nav bar
 * works.
 */
package com.garvador.school_youban.main

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.just.agentweb.AgentWeb
import com.garvador.school_youban.R
import com.garvador.school_youban.base.YBBaseActivity

class YBNormalWebActivity : YBBaseActivity() {

    companion object {
        const val URL = "YBNormalWebActivity.URL"
    }

    override fun getLayoutId(): Int = R.layout.activity_normal_web

    /**
     * Stays empty unless the intent carries the `URL` extra.
     */
    private var url: String? = ""

    override fun initView() {
        super.initView()

        if (intent.hasExtra(URL)) {
            url = intent.getStringExtra(URL)
        }

        findViewById<ImageView>(R.id.iv_nav_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_nav_title).run {
            text = "有班学堂"
        }

        // Returns only after the back button is wired, so the screen can still be closed.
        if (url.isNullOrEmpty()) return
        // The AgentWeb instance is not kept in a field, so this activity does no later work with
        // it, such as back-navigation inside the page.
        AgentWeb.with(this)
            .setAgentWebParent(findViewById<FrameLayout>(R.id.fl_content), FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            .useDefaultIndicator()
            .createAgentWeb()
            .go(url)
    }

}
