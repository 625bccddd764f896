package com.garvador.school_youban.main.home

import android.view.View
import android.widget.TextView
import com.garvador.school_youban.R
import com.garvador.school_youban.base.YBBaseActivity
import com.garvador.school_youban.config.Api
import com.garvador.school_youban.main.home.dialog.YBAudioSelectDialog
import com.garvador.school_youban.main.home.model.YBModuleUnitInfoM
import com.garvador.school_youban.utils.YBStorage
import com.garvador.school_youban.utils.network.Network
import com.garvador.school_youban.utils.showError
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import org.jetbrains.anko.startActivity

/**
 * The unit screens' common part: loads the unit (its suId in the extra [idKey]) with its column's
 * units, keeps it as the column's "continue learning" history and offers the column's units in
 * YBAudioSelectDialog. Its layout has iv_nav_back, tv_nav_title, tv_title and iv_menu.
 */
abstract class YBUnitDetailBaseActivity : YBBaseActivity() {

    private var info: YBModuleUnitInfoM? = null
    private var suId: String? = null

    open val idKey = "TYPE"

    /** Whether this screen plays audio units (unitType 1) or the others. */
    abstract val playsAudio: Boolean

    abstract fun play(unit: YBModuleUnitInfoM.ColumnUnit)

    override fun initView() {
        super.initView()
        suId = intent.getStringExtra(idKey)
        findViewById<View>(R.id.iv_nav_back).setOnClickListener { finish() }
        findViewById<View>(R.id.iv_menu).setOnClickListener { showMenu() }
        requestForUnit()
    }

    private fun requestForUnit() {
        showLoading()
        Network.get(Api.getColumnUnitDetail, mapOf("suId" to suId), YBModuleUnitInfoM::class.java)
            .bindToLifecycle(this)
            .subscribe({
                dismissLoading()
                info = it.checkResult?.resultObject
                val unit = info?.columnUnit ?: return@subscribe
                findViewById<TextView>(R.id.tv_nav_title).text = info?.specialColumn?.specialColumnName
                findViewById<TextView>(R.id.tv_title).text = unit.title
                YBStorage.audioHistory["${info?.specialColumn?.sId}"] = "${unit.title}||||${unit.suId}||||${unit.unitType}"
                play(unit)
            }, {
                dismissLoading()
                showError(it.localizedMessage)
            })
    }

    /** A unit of this screen's kind plays here; one of the other kind opens its own screen. */
    private fun showMenu() {
        val units = info?.columnUnitList ?: return
        YBAudioSelectDialog(this, units, suId).apply {
            complete = { unit ->
                if (unit != null && unit.suId?.toString() != suId) {
                    if ((unit.unitType == 1) == playsAudio) {
                        suId = unit.suId?.toString()
                        requestForUnit()
                    } else {
                        if (unit.unitType == 1) startActivity<YBModuleUnitDetailAudioActivity>("TYPE" to unit.suId?.toString())
                        else startActivity<YBModuleUnitDetailActivity>("TYPE" to unit.suId?.toString())
                        finish()
                    }
                }
            }
        }.show()
    }
}
