package com.garvador.school_youban.main.home

import com.garvador.school_youban.R
import com.garvador.school_youban.base.YBBaseActivity

// SKELETON: to be written by its issue.
class YBTouTiaoMainActivity : YBBaseActivity() {
    override fun getLayoutId() = R.layout.activity_launch
}
