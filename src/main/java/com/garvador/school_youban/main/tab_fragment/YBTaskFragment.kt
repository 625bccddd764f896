/*
 * Shows a seven-day sign-in strip and lets the user sign in for the current day. initView wires
 * the click handlers and calls requestForSignCheck. That method loads the sign state from
 * Api.signUpCheck and stores the signed-day count, the per-day reward values and whether today is
 * already signed, then calls refreshView to repaint. Tapping the slot whose index equals
 * mSignCount while hasSign is false calls requestForSign. A "0000" result code re-runs the check,
 * so the strip is rebuilt from the server's state.
 */
package com.garvador.school_youban.main.tab_fragment

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.TimeUtils
import com.garvador.school_youban.R
import com.garvador.school_youban.base.YBBaseFragment
import com.garvador.school_youban.config.Api
import com.garvador.school_youban.main.tab_fragment.model.YBSignInfoM
import com.garvador.school_youban.main.task.YBFreeListActivity
import com.garvador.school_youban.utils.showError
import com.garvador.school_youban.utils.showSuccess
import com.garvador.school_youban.utils.YBStorage
import com.garvador.school_youban.utils.network.Network
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import io.reactivex.functions.Consumer
import java.text.SimpleDateFormat
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.support.v4.startActivity

/**
 * 任务栏
 */
class YBTaskFragment :YBBaseFragment() {
    /**
     * True when signMaxDate, parsed as yyyy-MM-dd, falls on today. It blocks further sign taps and
     * decides which reward the memo line shows.
     */
    var hasSign = false
    /**
     * Days already signed, taken from signSize and defaulting to 0. It is also the index of the
     * next slot that can be signed.
     */
    var mSignCount = 0
    /**
     * Reward strings for each day, from coinRule split on commas. Stays null until a check
     * response arrives, or when coinRule is null.
     */
    private var mSignValues: List<String>? = null
    /**
     * The seven slot containers. They are lazy because requireView only works after the view
     * exists, so first use must come after the fragment's view is created.
     */
    private val mLLSignList by lazy {
        mutableListOf<LinearLayout>(requireView().findViewById<LinearLayout>(R.id.ll_sign_0),requireView().findViewById<LinearLayout>(R.id.ll_sign_1),requireView().findViewById<LinearLayout>(R.id.ll_sign_2),requireView().findViewById<LinearLayout>(R.id.ll_sign_3),requireView().findViewById<LinearLayout>(R.id.ll_sign_4),requireView().findViewById<LinearLayout>(R.id.ll_sign_5),requireView().findViewById<LinearLayout>(R.id.ll_sign_6))
    }
    private val mTvSignList by lazy {
        mutableListOf<TextView>(requireView().findViewById<TextView>(R.id.tv_sign_0),requireView().findViewById<TextView>(R.id.tv_sign_1),requireView().findViewById<TextView>(R.id.tv_sign_2),requireView().findViewById<TextView>(R.id.tv_sign_3),requireView().findViewById<TextView>(R.id.tv_sign_4),requireView().findViewById<TextView>(R.id.tv_sign_5),requireView().findViewById<TextView>(R.id.tv_sign_6))
    }
    private val mTvCoinList by lazy {
        mutableListOf<TextView>(requireView().findViewById<TextView>(R.id.tv_coin_0),requireView().findViewById<TextView>(R.id.tv_coin_1),requireView().findViewById<TextView>(R.id.tv_coin_2),requireView().findViewById<TextView>(R.id.tv_coin_3),requireView().findViewById<TextView>(R.id.tv_coin_4),requireView().findViewById<TextView>(R.id.tv_coin_5),requireView().findViewById<TextView>(R.id.tv_coin_6))
    }
    override fun initView() {
        super.initView()
        requireView().findViewById<ImageView>(R.id.iv_nav_back).setOnClickListener { activity?.finish() }
        requireView().findViewById<TextView>(R.id.tv_nav_title).text = "任务"

        requireView().findViewById<ImageView>(R.id.iv_free).setOnClickListener { startActivity<YBFreeListActivity>() }
        setupClick()

        requestForSignCheck()
    }

    private fun setupClick() {
        mLLSignList.forEachIndexed { index, linearLayout ->
            linearLayout.setOnClickListener {
                // Only the slot right after the signed ones reacts. For example, with mSignCount 3
                // only index 3 sends a request, and no slot does once hasSign is true.
                if (hasSign == false && index == mSignCount) {
                    requestForSign()
                }
            }
        }
    }

    internal fun requestForSign() {
        showLoading()
        // The body is typed as Any because only checkResult's code and message are read here.
        Network.get(Api.signUp, mapOf("queryForm.userId" to YBStorage.userId), Any::class.java)
            .bindToLifecycle(this)
            .subscribe(Consumer {
                dismissLoading()

                if (it.checkResult?.resultCode == "0000") {
                    showSuccess(it.checkResult?.resultMessage) {
                        // Runs from the success callback, so the strip is reloaded from the server
                        // rather than changed locally.
                        requestForSignCheck()
                    }
                } else showError(it.checkResult?.resultMessage)
            }, Consumer {
                dismissLoading()
                showError(it.localizedMessage)
            })
    }

    internal fun requestForSignCheck() {
        showLoading()
        Network.get(Api.signUpCheck, mapOf("queryForm.userId" to YBStorage.userId), String::class.java)
            .bindToLifecycle(this)
            .subscribe(Consumer {
                dismissLoading()
                // resultObject carries a JSON string, which is decoded into YBSignInfoM here.
                val infoM = GsonUtils.fromJson(it.checkResult?.resultObject, YBSignInfoM::class.java)
                mSignCount = infoM.signSize ?: 0
                mSignValues = infoM.coinRule?.split(",")
                hasSign = TimeUtils.isToday(infoM.signMaxDate ?: "", SimpleDateFormat("yyyy-MM-dd"))
                refreshView()
            }, Consumer {
                dismissLoading()
                showError(it.localizedMessage)
            })
    }

    private fun refreshView() {
        // The size check skips any values beyond the seven coin labels. With fewer values, the
        // remaining labels keep their old text.
        mSignValues?.forEachIndexed { index, s ->
            if (mTvCoinList.size > index) {
                mTvCoinList[index].setText(s)
            }
        }
        // Each slot is in one of three states. For example, with mSignCount 2 and hasSign false,
        // slots 0 and 1 show "已领取", slot 2 shows "待签到" in red, and slots 3 to 6 show "4天" to "7天".
        mTvSignList.forEachIndexed { index, textView ->
            val day = (index + 1)
            if (index < mSignCount) {
                textView.text = "已领取"
                textView.textColorResource = R.color.text_666
            }
            else if (index == mSignCount) {
                textView.text = if (hasSign) "${day}天" else "待签到"
                textView.textColorResource = if (hasSign) R.color.text_333 else R.color.text_red
            }
            else {
                textView.text = "${day}天"
                textView.textColorResource = R.color.text_333
            }
        }

        // The signed-day count is shown in red between grey text.
        val count = mSignCount.toString()
        SpanUtils.with(requireView().findViewById<TextView>(R.id.tv_sign_count))
            .append("已签到").setFontSize(13, true).setForegroundColor(ColorUtils.getColor(R.color.text_aaa))
            .append(count).setFontSize(13, true).setForegroundColor(ColorUtils.getColor(R.color.text_red))
            .append("天").setFontSize(13, true).setForegroundColor(ColorUtils.getColor(R.color.text_aaa))
            .create()
        SpanUtils.with(requireView().findViewById<TextView>(R.id.tv_sign_memo))
            .append("今日签到可得").setFontSize(17, true).setForegroundColor(ColorUtils.getColor(R.color.text_333))
            .append(if (hasSign) mSignValues?.getOrNull(mSignCount - 1) ?: "" else mSignValues?.getOrNull(mSignCount) ?: "").setFontSize(17, true).setForegroundColor(
                ColorUtils.getColor(R.color.text_red))
            .append("积分").setFontSize(17, true).setForegroundColor(ColorUtils.getColor(R.color.text_333))
            .create()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_task
    }
}
