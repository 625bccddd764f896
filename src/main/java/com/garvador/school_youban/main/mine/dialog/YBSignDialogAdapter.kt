/*
 * Shows a seven-day sign-in dialog that loads the user's sign-in state from the server, draws each
 * day's reward and status, and lets the user sign in for today. Building the adapter creates the
 * dialog, binds its views and starts the status query at once; show() only puts the dialog on
 * screen. requestForSignCheck fills three shared fields (signed-day count, per-day reward strings
 * and whether today is signed), and refreshView redraws every view from them. A successful sign-in
 * runs the query again, so the screen is redrawn from server state rather than changed locally.
 */
package com.garvador.school_youban.main.mine.dialog

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.TimeUtils
import com.garvador.school_youban.R
import com.garvador.school_youban.config.Api
import com.garvador.school_youban.main.tab_fragment.model.YBSignInfoM
import com.garvador.school_youban.utils.YBStorage
import com.garvador.school_youban.utils.createLoading
import com.garvador.school_youban.utils.network.Network
import com.garvador.school_youban.utils.showError
import com.garvador.school_youban.utils.showSuccess
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import java.text.SimpleDateFormat
import org.jetbrains.anko.setTextColorResource

/**
 * Needs an activity because it builds the loading views from it and binds each network call to its
 * lifecycle.
 */
class YBSignDialogAdapter(val activity: AppCompatActivity) {
    /**
     * True when the server's latest sign date falls on today; it picks which button shows and
     * which reward index is shown.
     */
    private var hasSign = false
    /**
     * Days signed so far, taken from signSize or 0 when absent; day slots with index below it are
     * drawn as signed.
     */
    private var mSignCount = 0
    private lateinit var tvSign0: TextView
    private lateinit var tvSign1: TextView
    private lateinit var tvSign2: TextView
    private lateinit var tvSign3: TextView
    private lateinit var tvSign4: TextView
    private lateinit var tvSign5: TextView
    private lateinit var tvSign6: TextView
    private lateinit var tvCoin0: TextView
    private lateinit var tvCoin1: TextView
    private lateinit var tvCoin2: TextView
    private lateinit var tvCoin3: TextView
    private lateinit var tvCoin4: TextView
    private lateinit var tvCoin5: TextView
    private lateinit var tvCoin6: TextView
    private lateinit var ivSignBg0: ImageView
    private lateinit var ivSignBg1: ImageView
    private lateinit var ivSignBg2: ImageView
    private lateinit var ivSignBg3: ImageView
    private lateinit var ivSignBg4: ImageView
    private lateinit var ivSignBg5: ImageView
    private lateinit var ivSignBg6: ImageView
    private lateinit var tvSignMemo: TextView
    private lateinit var tvSignCount: TextView
    private lateinit var btnSign: QMUIRoundButton
    private lateinit var btnHasSign: QMUIRoundButton
    /**
     * Declared before the init block, and property initializers and init blocks run in declaration
     * order, so the dialog exists when initView looks up its views.
     */
    private val dialog = QMUIDialog.CustomDialogBuilder(activity)
        .setLayout(R.layout.dialog_sign)
        .create()
    /**
     * Built on first use in refreshView, after initView has set the lateinit fields; building it
     * earlier would throw. Index i is day i+1 in all three lists.
     */
    private val mTvSignList: List<TextView> by lazy {
        mutableListOf(
            tvSign0, tvSign1, tvSign2, tvSign3,
            tvSign4, tvSign5, tvSign6
        )
    }
    private val mTvCoinList: List<TextView> by lazy {
        mutableListOf(
            tvCoin0, tvCoin1, tvCoin2, tvCoin3,
            tvCoin4, tvCoin5, tvCoin6
        )
    }
    private val mIvList: List<ImageView> by lazy {
        mutableListOf(
            ivSignBg0, ivSignBg1, ivSignBg2,
            ivSignBg3, ivSignBg4, ivSignBg5, ivSignBg6
        )
    }

    /**
     * Reward per day, split from the comma-separated coinRule; for example "5,5,10" gives three
     * entries for days 1 to 3.
     */
    private var mSignValues: List<String> = emptyList()

    init {
        initView()
    }

    private fun initView() {
        tvSign0 = dialog.findViewById(R.id.tv_sign_0)
        tvSign1 = dialog.findViewById(R.id.tv_sign_1)
        tvSign2 = dialog.findViewById(R.id.tv_sign_2)
        tvSign3 = dialog.findViewById(R.id.tv_sign_3)
        tvSign4 = dialog.findViewById(R.id.tv_sign_4)
        tvSign5 = dialog.findViewById(R.id.tv_sign_5)
        tvSign6 = dialog.findViewById(R.id.tv_sign_6)
        tvCoin0 = dialog.findViewById(R.id.tv_coin_0)
        tvCoin1 = dialog.findViewById(R.id.tv_coin_1)
        tvCoin2 = dialog.findViewById(R.id.tv_coin_2)
        tvCoin3 = dialog.findViewById(R.id.tv_coin_3)
        tvCoin4 = dialog.findViewById(R.id.tv_coin_4)
        tvCoin5 = dialog.findViewById(R.id.tv_coin_5)
        tvCoin6 = dialog.findViewById(R.id.tv_coin_6)
        ivSignBg0 = dialog.findViewById(R.id.iv_sign_bg_0)
        ivSignBg1 = dialog.findViewById(R.id.iv_sign_bg_1)
        ivSignBg2 = dialog.findViewById(R.id.iv_sign_bg_2)
        ivSignBg3 = dialog.findViewById(R.id.iv_sign_bg_3)
        ivSignBg4 = dialog.findViewById(R.id.iv_sign_bg_4)
        ivSignBg5 = dialog.findViewById(R.id.iv_sign_bg_5)
        ivSignBg6 = dialog.findViewById(R.id.iv_sign_bg_6)
        tvSignMemo = dialog.findViewById(R.id.tv_sign_memo)
        tvSignCount = dialog.findViewById(R.id.tv_sign_count)
        btnSign = dialog.findViewById(R.id.btn_sign)
        btnHasSign = dialog.findViewById(R.id.btn_hasSign)
        //签到
        btnSign.setOnClickListener {
            requestForSign()
        }
        // The query starts as soon as the adapter is built, so data may arrive before or after
        // show() is called.
        requestForSignCheck()
    }

    //签到
    private fun requestForSign() {
        val loading = activity.createLoading()
        loading.show()
        // Only checkResult is read from the reply, so the body is typed as Any.
        Network.get(Api.signUp, mapOf(Pair("queryForm.userId", YBStorage.userId)), Any::class.java)
            .bindToLifecycle(activity)
            .subscribe({
                loading.dismiss()
                val checkResult = it.checkResult
                // The success message and the refresh happen only for result code "0000". Any
                // other code shows the server's message.
                if (checkResult?.resultCode == "0000") {
                    // The state is reloaded inside the callback given to showSuccess, not right
                    // after the request.
                    activity.showSuccess(checkResult?.resultMessage) {
                        requestForSignCheck()
                    }
                } else activity.showError(checkResult?.resultMessage)
            }, {
                loading.dismiss()
                activity.showError(it.localizedMessage)
            })
    }

    //签到查询
    fun requestForSignCheck() {
        val loading = activity.createLoading()
        loading.show()
        Network.get(
            Api.signUpCheck,
            mapOf(Pair("queryForm.userId", YBStorage.userId)),
            String::class.java
        )
            .bindToLifecycle(activity)
            .subscribe({
                loading.dismiss()
                val checkResult = it.checkResult
                val m = GsonUtils.fromJson(checkResult?.resultObject, YBSignInfoM::class.java)
                mSignCount = m.signSize ?: 0
                mSignValues = m.coinRule?.split(",") ?: emptyList()
                hasSign =
                    TimeUtils.isToday(m.signMaxDate ?: "", SimpleDateFormat("yyyy-MM-dd"))
                // All three fields are set before the redraw, which reads only these fields.
                refreshView()
            }, {
                // A failed query closes the loading view, shows the error and leaves the previous
                // state on screen.
                loading.dismiss()
                activity.showError(it.localizedMessage)
            })
    }

    //刷新
    private fun refreshView() {
        //绑定金币
        mSignValues.forEachIndexed { index, s ->
            if (index < mTvCoinList.size) {
                mTvCoinList[index].text = s
            }
        }
        //初始化为默认
        mTvSignList.forEachIndexed { index, it ->
            it.text = "${index + 1}天"
            it.setTextColorResource(R.color.text_333)
            // With mSignCount 3, days 1 to 3 get the signed icon and a hidden coin, and days 4 to
            // 7 get the plain background and a visible coin. Any count of 7 or more marks all
            // seven.
            if (index < mSignCount) {
                mTvCoinList[index].visibility = View.GONE
                mIvList[index].setImageResource(R.drawable.icon_has_sign)
            } else {
                mIvList[index].setImageResource(R.drawable.icon_task_sign_bg)
                mTvCoinList[index].visibility = View.VISIBLE
            }
        }
        //文本
        val s = mSignCount.toString()
        SpanUtils.with(tvSignCount)
            .append("已签到").setFontSize(13, true).setForegroundColor(ColorUtils.getColor(R.color.text_aaa))
            .append(s).setFontSize(13, true).setForegroundColor(ColorUtils.getColor(R.color.text_red))
            .append("天").setFontSize(13, true).setForegroundColor(ColorUtils.getColor(R.color.text_aaa))
            .create()

        SpanUtils.with(tvSignMemo)
            .append("今日签到可得").setFontSize(17, true).setForegroundColor(ColorUtils.getColor(R.color.text_333))
            .append(mSignValues.getOrElse(if (hasSign) mSignCount - 1 else mSignCount) { "" }).setFontSize(17, true).setForegroundColor(ColorUtils.getColor(R.color.text_red))
            .append("积分").setFontSize(17, true).setForegroundColor(ColorUtils.getColor(R.color.text_333))
            .create()

        // Exactly one of the two buttons is visible, depending on hasSign.
        btnSign.visibility = if (hasSign) View.GONE else View.VISIBLE
        btnHasSign.visibility = if (hasSign) View.VISIBLE else View.GONE
        // Uses the same reward index as the memo line above, so both show the same amount.
        btnSign.text =
            "立即签到+${mSignValues.getOrElse(if (hasSign) mSignCount - 1 else mSignCount) { "" }}"

    }

    /**
     * Does not trigger a reload; the content is whatever the last finished query drew.
     */
    fun show() {
        dialog.show()
    }
}
