/*
 * Hosts one listening sub-page for Chinese or English textbooks, chosen by the "ISEN" extra, which
 * sets both the title and the page's tabBarType.
 */
package com.garvador.school_youban.main.home

import com.garvador.school_youban.R
import com.garvador.school_youban.base.YBBaseActivity
import com.garvador.school_youban.main.home.fragment.YBListenSubFragment
import kotlinx.android.synthetic.main.activity_listen.*

/**
 * 课本：语文或英语（"ISEN"）的教材版本与年级册次。
 */
class YBBookVersionActivity : YBBaseActivity() {
    override fun getLayoutId() = R.layout.activity_listen

    override fun initView() {
        super.initView()
        // Gives tabBarType "2" for English and "1" for Chinese; a missing extra means Chinese.
        val isEn = intent.getBooleanExtra("ISEN", false)
        tv_nav_title.text = if (isEn) "英语课本" else "语文课本"
        iv_nav_back.setOnClickListener { finish() }
        // replace, not add: a page restored after recreation would have lost its tabBarType
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_content, YBListenSubFragment().apply { tabBarType = if (isEn) "2" else "1" })
            .commit()
    }
}
