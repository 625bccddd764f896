/*
 * Hosts YBMyDownloadFragment under a back button and a fixed title.
 */
package com.garvador.school_youban.main.mine

import com.garvador.school_youban.R
import com.garvador.school_youban.base.YBBaseActivity
import com.garvador.school_youban.main.mine.fragment.YBMyDownloadFragment
import kotlinx.android.synthetic.main.activity_my_exchange.*

/** 兑换记录: the data the user exchanged, listed by YBMyDownloadFragment. */
class YBMyExchangeActivity : YBBaseActivity() {
    override fun getLayoutId() = R.layout.activity_my_exchange

    override fun initView() {
        super.initView()
        iv_nav_back.setOnClickListener { finish() }
        tv_nav_title.text = "兑换记录"
        // The fragment is added only when fl_content is empty, so after recreation the restored
        // fragment is not joined by a second copy.
        if (supportFragmentManager.findFragmentById(R.id.fl_content) == null) {
            supportFragmentManager.beginTransaction().add(R.id.fl_content, YBMyDownloadFragment()).commit()
        }
    }
}
