/*
 * Hosts the same sub-page as the textbook screen, with tabBarType taken directly from "TYPE".
 */
package com.garvador.school_youban.main.home

import com.garvador.school_youban.R
import com.garvador.school_youban.base.YBBaseActivity
import com.garvador.school_youban.main.home.fragment.YBListenSubFragment
import kotlinx.android.synthetic.main.activity_listen.*

/**
 * 同步听：按 "TYPE" 听语文（"1"）或英语课本。
 */
class YBListenActivity : YBBaseActivity() {
    override fun getLayoutId() = R.layout.activity_listen

    override fun initView() {
        super.initView()
        // A missing "TYPE" means "1"; any other value gets the English title and is passed on
        // unchanged.
        val type = intent.getStringExtra("TYPE") ?: "1"
        tv_nav_title.text = if (type == "1") "语文同步听" else "英语同步听"
        iv_nav_back.setOnClickListener { finish() }
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_content, YBListenSubFragment().apply { tabBarType = type })
            .commit()
    }
}
