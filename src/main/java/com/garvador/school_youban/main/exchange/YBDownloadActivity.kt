/*
 * Shows the detail of one downloadable item, named by the "ID" intent extra, and lets the user
 * open its link, copy its extraction code, or exchange for it. initView wires the click handlers
 * and starts requestForDetail, which fetches the detail, stores it in info and then calls
 * refreshView to fill the screen. Every handler reads info when it is clicked, so before the first
 * response arrives it sees null and falls back to an empty code or the unavailable message. A
 * successful exchange in the dialog re-runs the request so the screen shows the new state.
 */
package com.garvador.school_youban.main.exchange

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SpanUtils
import com.bumptech.glide.Glide
import com.garvador.school_youban.R
import com.garvador.school_youban.base.YBBaseActivity
import com.garvador.school_youban.config.Api
import com.garvador.school_youban.main.exchange.dialog.YBDownloadExchangeDialog
import com.garvador.school_youban.main.exchange.model.YBInfoDetailM
import com.garvador.school_youban.utils.YBStorage
import com.garvador.school_youban.utils.network.Network
import com.garvador.school_youban.utils.showError
import com.garvador.school_youban.utils.showInfo
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle

class YBDownloadActivity : YBBaseActivity() {

    /**
     * Read once from the "ID" extra and sent as commodityId in each detail request; it stays null
     * if the extra is absent.
     */
    private var commodityId : String ?= null

    override fun initView() {
        super.initView()

        commodityId = intent.getStringExtra("ID")
        val title = findViewById<TextView>(R.id.tv_nav_title)
        title.text = "欢迎下载"
        val back = findViewById<ImageView>(R.id.iv_nav_back)
        back.run {
            setOnClickListener {
                setResult(10001)
                finish()
            }
        }
        // The handlers below read info only when clicked, so it makes no difference whether the
        // response arrives before or after they are attached.
        requestForDetail()
        val link = findViewById<TextView>(R.id.tv_memo_1)
        link.run {
            setOnClickListener {
                info?.let {
                    val url = it.url
                    if (url.isNullOrEmpty() || !url.startsWith("http")) {
                        this@YBDownloadActivity.showInfo("链接不可用")
                        return@setOnClickListener
                    }

                    // The code is copied before the link is opened so it can be pasted on the
                    // download page; a null urlCode copies an empty string.
                    val clipboardManager: ClipboardManager =
                        getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clipData: ClipData = ClipData.newPlainText("Label", it.urlCode ?: "")
                    clipboardManager.setPrimaryClip(clipData)

                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                } ?: kotlin.run {
                    this@YBDownloadActivity.showInfo("链接不可用")
                }
            }
        }

        val code = findViewById<TextView>(R.id.tv_code)
        code.run {
            setOnClickListener {
                val clipboardManager: ClipboardManager =
                    getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clipData: ClipData = ClipData.newPlainText("Label", info?.urlCode ?: "")
                clipboardManager.setPrimaryClip(clipData)

                this@YBDownloadActivity.showInfo("复制成功")
            }
        }

        val copy = findViewById<QMUIRoundButton>(R.id.tv_copy)
        copy.run {
            setOnClickListener {
                val clipboardManager: ClipboardManager =
                    getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Same copy as tapping the code text, so both controls put the identical value on
                // the clipboard.
                val clipData: ClipData = ClipData.newPlainText("Label", info?.urlCode ?: "")
                clipboardManager.setPrimaryClip(clipData)

                this@YBDownloadActivity.showInfo("复制成功")
            }
        }

        val exchange = findViewById<QMUIRoundButton>(R.id.btn_exchange)
        exchange.run {
            setOnClickListener {
                // The dialog gets the current info, which may be null; on success the detail is
                // reloaded so refreshView can switch from the exchange section to the download
                // section.
                YBDownloadExchangeDialog(this@YBDownloadActivity,info).let {
                    it.setSuccessBlock {
                        requestForDetail()
                    }
                    it.show()
                }
            }
        }
    }

    private fun refreshView() {
        val title = findViewById<TextView>(R.id.tv_title)
        title.text = info?.title
        val date = findViewById<TextView>(R.id.tv_date)
        date.text = info?.createTime
        val count = findViewById<TextView>(R.id.tv_download_count)
        count.text = info?.downloadCount?.toString()
        val iv = findViewById<ImageView>(R.id.iv_preview)
        Glide.with(iv).load(Api.imageUrl(info?.instructionsImg)).into(iv)

        // Paid or free items show the download section, others the exchange section
        val download = findViewById<RelativeLayout>(R.id.rl_download)
        // For example, isPay 1 shows the download section, isPay 0 with exchangePoints 0 shows it
        // too, and isPay 0 with exchangePoints 5 shows the exchange section; a null info makes
        // both tests false, so the exchange section appears.
        val visibility =  info?.isPay == 1 || info?.exchangePoints == 0
        download.visibility = if (visibility) View.VISIBLE else View.GONE
        val exchange = findViewById<RelativeLayout>(R.id.rl_exchange)
        exchange.visibility = if (download.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        val bottom = findViewById<LinearLayout>(R.id.ll_bottom)
        // The bottom bar follows the exchange section, so it appears only when the exchange path
        // is shown.
        bottom.visibility =  if (exchange.visibility == View.VISIBLE) View.VISIBLE else View.GONE

        val code = findViewById<TextView>(R.id.tv_code)
        // Builds the step text with a grey prefix followed by the url in blue at 16sp.
        SpanUtils.with(findViewById(R.id.tv_memo_1))
            .append("第一步：点击下载链接")
            .setForegroundColor(Color.parseColor("#333333"))
            .append(info?.url ?: "")
            .setForegroundColor(Color.parseColor("#3c8cff"))
            .setFontSize(16, true)
            .create()
        code.text = "第二步：提取码：" + (info?.urlCode ?: "")
    }

    @SuppressLint("CheckResult")
    fun requestForDetail() {
        showLoading()
        Network.get(
            Api.dataDownloadDetail,
            mapOf("userId" to YBStorage.userId, "commodityId" to commodityId),
            String::class.java
        ).bindToLifecycle(this)
            .subscribe({
                dismissLoading()
                val result = it.checkResult?.resultObject
                // An empty or non-object resultObject, such as "null" or "[]", is parsed as "{}"
                // so info becomes an empty model rather than null.
                info = if (result.isNullOrEmpty() || !result.startsWith("{")) {
                    GsonUtils.fromJson("{}", YBInfoDetailM::class.java)
                } else {
                    GsonUtils.fromJson(result, YBInfoDetailM::class.java)
                }
                refreshView()
            }, {
                dismissLoading()
                // On error info keeps its previous value and the view is not refreshed.
                showError(it.localizedMessage)
            })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_download
    }

    /**
     * Shared by refreshView and all the click handlers; replaced as a whole on each successful
     * response.
     */
    var info: YBInfoDetailM? = null
}
