/*
 * Runs a five-tab main screen: a click on any tab layout calls showFragment, which hides the
 * previous fragment, shows or adds the chosen one into the container, and recolours every tab
 * label and icon by index. The fragment, layout, icon, label and drawable lists are matched by
 * position, so they must stay in the same order and the same length. initView wires the tabs,
 * opens tab 0 and, unless the stored user already has isGiveCoin 1, asks the server for a login
 * coin reward. onResume refetches the user on every return and tells the exchange tab to refresh
 * its coin.
 */
package com.garvador.school_youban.main

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.blankj.utilcode.util.LogUtils
import com.garvador.school_youban.R
import com.garvador.school_youban.base.YBBaseActivity
import com.garvador.school_youban.base.YBBaseFragment
import com.garvador.school_youban.config.Api
import com.garvador.school_youban.launch.model.YBLoginUserM
import com.garvador.school_youban.main.tab_fragment.YBExchangeFragment
import com.garvador.school_youban.main.tab_fragment.YBHomeFragment
import com.garvador.school_youban.main.tab_fragment.YBListenBookFragment
import com.garvador.school_youban.main.tab_fragment.YBMineFragment
import com.garvador.school_youban.main.tab_fragment.YBNewTaskFragment
import com.garvador.school_youban.utils.YBStorage
import com.garvador.school_youban.utils.network.Network
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.setImageResource
import org.jetbrains.anko.setTextColorResource

class MainActivity : YBBaseActivity() {

    /** 当前页下标（默认为首页） */
    private var currentIndex: Int = 0

    /** 上一个 Fragment  */
    private var lastFragment: Fragment? = null

    /**
     * Fragments are built once, on first use, and reused for the activity's life; the mine tab's
     * clickBlock lets it switch tabs by passing an index to showFragment.
     */
    private val fragmentList by lazy {
        listOf<YBBaseFragment>(
                YBHomeFragment(),
                YBExchangeFragment(),
                YBListenBookFragment(),
                YBNewTaskFragment(),
                YBMineFragment().apply {
                    clickBlock = {
                        showFragment(it)
                    }
                })
    }

    private val layouts by lazy {
        listOf<LinearLayout>(
                findViewById(R.id.ll_tab_0),
                findViewById(R.id.ll_tab_1),
                findViewById(R.id.ll_tab_2),
                findViewById(R.id.ll_tab_3),
                findViewById(R.id.ll_tab_4)
        )
    }

    private val ivs by lazy {
        listOf<ImageView>(
                findViewById(R.id.iv_tab_0),
                findViewById(R.id.iv_tab_1),
                findViewById(R.id.iv_tab_2),
                findViewById(R.id.iv_tab_3),
                findViewById(R.id.iv_tab_4)
        )
    }

    private val tvs by lazy {
        listOf<TextView>(
                findViewById(R.id.tv_tab_0),
                findViewById(R.id.tv_tab_1),
                findViewById(R.id.tv_tab_2),
                findViewById(R.id.tv_tab_3),
                findViewById(R.id.tv_tab_4)
        )
    }

    /**
     * Drawables for the selected tab; image2s below holds the matching drawables for unselected
     * tabs.
     */
    private val images = listOf<Int>(
            R.drawable.icon_tab_shouye,
            R.drawable.icon_tab_exchange,
            R.drawable.icon_tab_tingshu,
            R.drawable.icon_tab_renwu,
            R.drawable.icon_tab_wode)

    private val image2s = listOf<Int>(
            R.drawable.icon_tab_shouye2,
            R.drawable.icon_tab_exchange2,
            R.drawable.icon_tab_tingshu2,
            R.drawable.icon_tab_renwu2,
            R.drawable.icon_tab_wode2)


    override fun getLayoutId() = R.layout.activity_main

    private val fm: FragmentManager by lazy {
        supportFragmentManager
    }


    override fun initView() {
        super.initView()

        setupViews()
        showFragment(index = 0)

        val isGiveCoin = YBStorage.loginUser?.isGiveCoin
        // Runs when there is no stored user or isGiveCoin is anything other than 1.
        if (isGiveCoin == null || isGiveCoin != 1) {//没的加过礼币去请求是否有可以加的礼币
            val url = Api.checkLoginScore
            val param = mapOf("userId" to YBStorage.userId)
            Network.get(url, param, Any::class.java)
                    .bindToLifecycle(this)
                    .subscribe({
                        // The reward is read as text and then parsed, so "5.0" gives 5f and the
                        // dialog opens, while a null or unparsable value gives 0f and no dialog
                        // appears.
                        val coin = it.checkResult?.resultObject?.toString()?.toFloatOrNull() ?: 0f
                        LogUtils.e(it.checkResult?.resultObject, coin)
                        if (coin > 0) {
                            // toInt drops the fraction, so a reward of 2.7 is shown as 2.
                            YBHomeRedPackageDialog(this, coin.toInt()).show()
                        }
                    }, {
                    })
        }
    }

    /**
     * index must be 0 to 4, the positions of fragmentList, or the lookup below throws.
     */
    fun showFragment(index: Int) {
        val transaction = fm.beginTransaction()

        //显示fragment
        val fragment = fragmentList[index]
        // Picking the tab that is already shown returns before commit, so the tab colours and
        // currentIndex stay as they were.
        if (lastFragment === fragment) {
            return
        }
        lastFragment?.apply {
            //隐藏当前fragment
            transaction.hide(this)
        }

        // Each fragment is added to fl_main_fragment only once; after that, switching tabs just
        // hides and shows it, so its views and state are kept.
        if (fragment.isAdded) {
            //已经添加的显示出来
            transaction.show(fragment)
        } else {
            transaction.add(R.id.fl_main_fragment, fragment)
        }

        transaction.commit()
        lastFragment = fragment
        if (fragment is YBNewTaskFragment) {
            // The task list is reloaded after a 100 ms pause on a background thread and then back
            // on the UI thread; if weakRef no longer holds the activity, the reload is skipped.
            doAsync {
                Thread.sleep(100)
                weakRef.get()?.runOnUiThread {
                    fragment.requestForList()
                }
            }
        }
        currentIndex = index

        // Only the label whose position equals currentIndex gets text_333; all others get
        // text_aaa.
        tvs.forEachIndexed { j, tv ->
            tv.setTextColorResource(if (currentIndex == j) R.color.text_333 else R.color.text_aaa)
        }
        ivs.forEachIndexed { j, iv ->
            iv.setImageResource((if (currentIndex == j) images else image2s)[j])
        }
    }

    private fun setupViews() {
        layouts.forEachIndexed { index, linearLayout ->
            linearLayout.setOnClickListener {
                showFragment(index)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so user data changed on other screens is refetched when the user
        // comes back.
        requestForUserInfo()
    }

    private fun requestForUserInfo() {
        val url = Api.getUserInfo
        val param = mapOf("userId" to YBStorage.userId)
        Network.get(url, param, YBLoginUserM::class.java)
                .bindToLifecycle(this)
                .subscribe({
                    YBStorage.loginUser = it.checkResult?.resultObject
                    (fragmentList[1] as? YBExchangeFragment)?.run {
                        refreshCoin()
                    }
                }, {
                })

    }

}
