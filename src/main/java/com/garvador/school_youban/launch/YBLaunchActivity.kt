/*
 * Shows the launch layout, waits one second on the main thread, then opens MainActivity when the
 * stored user id is non-zero or YBLoginActivity otherwise. Binding the timer to the lifecycle
 * drops it if the activity is destroyed first.
 */
package com.garvador.school_youban.launch

import com.garvador.school_youban.R
import com.garvador.school_youban.base.YBBaseActivity
import com.garvador.school_youban.main.MainActivity
import com.garvador.school_youban.utils.YBStorage
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.startActivity

/**
 * 启动页面
 */
class YBLaunchActivity : YBBaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_launch

    override fun initView() {
        super.initView()
        Observable.timer(1000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .bindToLifecycle(this)
            .subscribe({
                if (YBStorage.userId != 0) {
                    startActivity<MainActivity>()
                } else {
                    startActivity<YBLoginActivity>()
                }
                // Finishing removes this screen from the back stack, so Back from the next screen
                // does not return here.
                finish()
            }, {})
    }

}
