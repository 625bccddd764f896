/*
 * Shows a screen with the activity_invented_detail layout and adds no behaviour to the base
 * activity.
 */
package com.garvador.school_youban.main.mine

import com.garvador.school_youban.R
import com.garvador.school_youban.base.YBBaseActivity

class YBInventedDetailActivity : YBBaseActivity(){

    override fun getLayoutId(): Int = R.layout.activity_invented_detail

}
