/*
 * Logs a user in by phone number. If the privacy protocol has not been agreed yet, its dialog is
 * shown first. The number goes to the login endpoint. On a "0000" result with a user id, the id,
 * the user and the number are stored in YBStorage before MainActivity opens and this screen
 * finishes.
 */
package com.garvador.school_youban.launch

import com.garvador.school_youban.R
import com.garvador.school_youban.base.YBBaseActivity
import com.garvador.school_youban.config.Api
import com.garvador.school_youban.launch.dialog.YBProtocolDialogAdapter
import com.garvador.school_youban.launch.model.YBLoginUserM
import com.garvador.school_youban.main.MainActivity
import com.garvador.school_youban.utils.YBStorage
import com.garvador.school_youban.utils.network.Network
import com.garvador.school_youban.utils.showError
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import kotlinx.android.synthetic.main.activity_login.*
import org.jetbrains.anko.startActivity

/**
 * 登录页面：手机号登录；未同意隐私协议时先弹出协议
 */
class YBLoginActivity : YBBaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_login

    override fun initView() {
        super.initView()
        // The dialog appears each time the screen is built while YBStorage.agree is false.
        if (!YBStorage.agree) {
            YBProtocolDialogAdapter(this).show()
        }
        btn_login.setOnClickListener { login() }
    }

    private fun login() {
        val mobile = et_mobile.text.toString().trim()
        // The number is trimmed first, so one made only of spaces counts as empty and no request
        // is sent.
        if (mobile.isEmpty()) {
            showError("请输入手机号")
            return
        }
        showLoading()
        Network.get(Api.login, mapOf("mobile" to mobile), YBLoginUserM::class.java)
            .bindToLifecycle(this)
            .subscribe({
                dismissLoading()
                val user = it.checkResult?.resultObject
                val userId = user?.userId
                // A code other than "0000" and a missing userId both count as failure; the server
                // message is shown and nothing is stored.
                if (it.checkResult?.resultCode != "0000" || userId == null) {
                    showError(it.checkResult?.resultMessage)
                    return@subscribe
                }
                YBStorage.userId = userId
                YBStorage.loginUser = user
                YBStorage.mobile = mobile
                startActivity<MainActivity>()
                // Finishing takes login off the back stack, so pressing back in MainActivity does
                // not return here.
                finish()
            }, {
                dismissLoading()
                showError(it.localizedMessage)
            })
    }
}
