/*
 * Collects Kotlin extension helpers used across screens: a router that turns a key code string
 * into an activity launch or a WeChat mini program request, QMUI tip dialogs for activities and
 * fragments, code-to-label converters, and small share and image helpers. The router reads its
 * parameters through toKeyCodeMap, so both rely on the "name?key=value&key=value" layout. Each
 * timed tip dialog is shown first and then handed to timerOptions, which dismisses it after the
 * delay on the main thread and binds the timer to the host's lifecycle. Loading dialogs are not
 * timed; callers keep the returned dialog and dismiss it themselves.
 */
package com.garvador.school_youban.utils

import android.annotation.SuppressLint
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import android.widget.ImageView
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.garvador.school_youban.main.YBNormalWebActivity
import com.garvador.school_youban.main.home.YBBookVersionActivity
import com.garvador.school_youban.main.home.YBListenActivity
import com.garvador.school_youban.main.home.YBModuleActivity
import com.garvador.school_youban.main.home.YBModuleUnitActivity
import com.garvador.school_youban.main.home.YBNormalAppsActivity
import com.garvador.school_youban.main.home.YBStoryHomeActivity
import com.garvador.school_youban.main.home.YBStoryPlayActivity
import com.garvador.school_youban.main.home.YBStorySubActivity
import com.garvador.school_youban.main.home.YBTouTiaoMainActivity
import com.garvador.school_youban.main.task.dialog.YBNomralShareDialog
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import org.jetbrains.anko.startActivity
import java.util.concurrent.TimeUnit

/**
 * Routes by prefix in a fixed order: "http" opens the web screen, "wx" and "gh_" launch a release
 * mini program, and anything else is matched on the text before the first "?". An unmatched code
 * does nothing.
 */
fun AppCompatActivity.startActivityByKeyCode(keyCode: String, appKey: String?) {
    var keyCode = keyCode.trim()
    // A non-blank appKey replaces keyCode entirely; a null, empty or all-space appKey leaves the
    // trimmed keyCode in use.
    if (!appKey?.trim().isNullOrEmpty()) {
        keyCode = appKey!!.trim()
    }
    if (keyCode.startsWith("http")) {
        startActivity<YBNormalWebActivity>("YBNormalWebActivity.URL" to keyCode)
    } else if (keyCode.startsWith("wx")) {
        val wxMapKey = mapOf(
            "wxAPPID_PLACEHOLDER_1" to "gh_ORIGINAL_ID_PLACEHOLDER_1",
            "wxAPPID_PLACEHOLDER_2" to "gh_ORIGINAL_ID_PLACEHOLDER_2",
            "wxAPPID_PLACEHOLDER_3" to "gh_ORIGINAL_ID_PLACEHOLDER_3"
        )
        LogUtils.e(wxMapKey[keyCode])
        // Only keys listed in the table above launch anything, with the looked-up value sent as
        // the request's userName; an unlisted "wx" key only logs null.
        wxMapKey[keyCode]?.apply {
            val api = WXAPIFactory.createWXAPI(this@startActivityByKeyCode, "YOUR_WECHAT_APP_ID")
            val req = WXLaunchMiniProgram.Req()
            req.userName = this
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
            api.sendReq(req)
        }
    } else if (keyCode.startsWith("gh_")) {
        // Here the key code itself is passed as the mini program userName, with no table lookup.
        val api = WXAPIFactory.createWXAPI(this@startActivityByKeyCode, "YOUR_WECHAT_APP_ID")
        val req = WXLaunchMiniProgram.Req()
        req.userName = keyCode
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
        api.sendReq(req)
    } else {
        // Example: "module?id=3" gives "module", and toKeyCodeMap yields {id=3}, so
        // YBModuleActivity receives TYPE as the String "3".
        when (keyCode.split("?").firstOrNull()) {
            "special" -> {
                // Unlike the module case, TYPE is an Int here; a missing or non-numeric id such as
                // "special?id=x" passes null.
                startActivity<YBModuleUnitActivity>("TYPE" to keyCode.toKeyCodeMap()["id"]?.toIntOrNull())
            }
            "toutiao" -> {
                startActivity<YBTouTiaoMainActivity>()
            }
            "module" -> {
                startActivity<YBModuleActivity>("TYPE" to keyCode.toKeyCodeMap()["id"])
            }
            "book" -> {
                // ISEN is true only when type is exactly "2"; "book?type=1" or a plain "book"
                // gives false.
                startActivity<YBBookVersionActivity>("ISEN" to (keyCode.toKeyCodeMap()["type"] == "2"))
            }
            "story" -> {
                startActivity<YBStoryHomeActivity>()
            }
            "homeModule" -> {
                // Passes the raw text after the last "?", not a parsed map; with no "?" at all,
                // lastOrNull returns the whole string "homeModule".
                startActivity<YBNormalAppsActivity>("KEYCODE" to keyCode.split("?").lastOrNull())
            }
            "storyPlay" -> {
                startActivity<YBStoryPlayActivity>("SUID" to keyCode.toKeyCodeMap()["id"])
            }
            "storyUnit" -> {
                startActivity<YBStorySubActivity>("INDEX" to keyCode.toKeyCodeMap()["moduleId"])
            }
            "homeMerge" -> {
                startActivity<YBListenActivity>("TYPE" to keyCode.toKeyCodeMap()["type"])
            }
        }
    }
}


/**
 * 需要被观察者一直存在！！！
 */
fun AppCompatActivity.showSuccess(message: String?, delay: Long = 1500, complete:(() -> Unit)? = null){
    val loading = QMUITipDialog.Builder(this)
            .setTipWord(message ?: "成功")
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
            .create(false)
    loading.show()
    timerOptions(loading, delay, complete)
}

/**
 * The dialog stays up until the caller dismisses the returned instance.
 */
fun AppCompatActivity.showLoading(message: String? = null): QMUITipDialog {
    val loading = QMUITipDialog.Builder(this)
            .setTipWord(message ?: "")
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .create(false)
    loading.show()
    return loading
}

/**
 * 需要被观察者一直存在！！！
 */
fun AppCompatActivity.showInfo(message: String?, delay: Long = 1500, complete:(() -> Unit)? = null){
    val loading = QMUITipDialog.Builder(this)
            .setTipWord(message ?: "")
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO)
            .create(false)
    loading.show()
    timerOptions(loading, delay, complete)
}

/**
 * Builds the same loading dialog as showLoading but does not show it, so the caller decides when
 * to call show.
 */
fun AppCompatActivity.createLoading(message: String? = null): QMUITipDialog =
    QMUITipDialog.Builder(this)
        .setTipWord(message ?: "")
        .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
        .create(false)

/**
 * 需要被观察者一直存在！！！
 */
fun AppCompatActivity.showError(message: String?, delay: Long = 1500, complete:(() -> Unit)? = null){
    val loading = QMUITipDialog.Builder(this)
            .setTipWord(message ?: "失败")
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
            .create(false)
    loading.show()
    timerOptions(loading, delay, complete)
}

/**
 * 需要被观察者一直存在！！！
 */
fun AppCompatActivity.show(message: String?, delay: Long = 1500, complete:(() -> Unit)? = null){
    val loading = QMUITipDialog.Builder(this)
            .setTipWord(message ?: "")
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_NOTHING)
            .create(false)
    loading.show()
    timerOptions(loading, delay, complete)
}


/**
 * 需要被观察者一直存在！！！
 */
@SuppressLint("CheckResult")
private fun AppCompatActivity.timerOptions(loading: QMUITipDialog, delay: Long, complete: (() -> Unit)?) {
    // Observable.timer emits a single value after the delay and then completes, so the next
    // handler runs once and the completion handler runs right after it.
    Observable.timer(delay, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .bindToLifecycle(this)
            .subscribe(
                    {
                        // Checking isShowing keeps a dialog the caller already dismissed from
                        // being dismissed twice; complete runs whether or not the dialog was still
                        // showing.
                        if (loading.isShowing) {
                            loading.dismiss()
                        }
                        complete?.invoke()
                    }, {}, {
                if (loading.isShowing) {
                    loading.dismiss()
                }
            },{}
            )
}




/**
 * The fragment variants build the dialog from the fragment's context and bind the timer to the
 * fragment's lifecycle rather than the activity's.
 */
fun Fragment.showSuccess(message: String?, delay: Long = 1500, complete:(() -> Unit)? = null){
    val loading = QMUITipDialog.Builder(this.context)
        .setTipWord(message ?: "成功")
        .setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
        .create(false)
    loading.show()
    timerOptions(loading, delay, complete)
}

fun Fragment.showInfo(message: String?, delay: Long = 1500, complete:(() -> Unit)? = null){
    val loading = QMUITipDialog.Builder(this.context)
        .setTipWord(message ?: "")
        .setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO)
        .create(false)
    loading.show()
    timerOptions(loading, delay, complete)
}


fun Fragment.showError(message: String?, delay: Long = 1500, complete:(() -> Unit)? = null){
    val loading = QMUITipDialog.Builder(this.context)
        .setTipWord(message ?: "失败")
        .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
        .create(false)
    loading.show()
    timerOptions(loading, delay, complete)
}

fun Fragment.show(message: String?, delay: Long = 1500, complete:(() -> Unit)? = null){
    val loading = QMUITipDialog.Builder(this.context)
        .setTipWord(message ?: "")
        .setIconType(QMUITipDialog.Builder.ICON_TYPE_NOTHING)
        .create(false)
    loading.show()
    timerOptions(loading, delay, complete)
}


/**
 * 需要被观察者一直存在！！！
 */
@SuppressLint("CheckResult")
private fun Fragment.timerOptions(loading: QMUITipDialog, delay: Long, complete: (() -> Unit)?) {
    // Same timing and dismissal behaviour as the activity version, scoped to the fragment's
    // lifecycle.
    Observable.timer(delay, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
        .bindToLifecycle(this)
        .subscribe(
            {
                if (loading.isShowing) {
                    loading.dismiss()
                }
                complete?.invoke()
            }, {}, {
                if (loading.isShowing) {
                    loading.dismiss()
                }
            },{}
        )
}


/**
 * 显示loading
 */
fun Fragment.showLoading(message: String? = null): QMUITipDialog {
    val loading = QMUITipDialog.Builder(this.context)
        .setTipWord(message ?: "")
        .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
        .create(false)
    loading.show()
    return loading
}

/**
 * 创建loading
 */
fun Fragment.createLoading(message: String? = null): QMUITipDialog =
    QMUITipDialog.Builder(this.context)
        .setTipWord(message ?: "")
        .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
        .create(false)
/**
 * 商品领取状态根据状态码转换
 */
fun String?.toStatusName(): String {
    // A null receiver or any code outside "1" to "6" yields an empty string.
    return mapOf(
        "1" to "待确认",
        "2" to "待领取",
        "3" to "已领取",
        "4" to "已失效",
        "5" to "领取失败",
        "6" to "活动结束"
    )[this ?: ""] ?: ""
}

/**
 * Null or any code other than "1", "2" or "3" yields an empty string.
 */
fun String?.toUserValidName(): String {
    return mapOf(
        "1" to "待登陆",
        "2" to "助力成功",
        "3" to "老用户"
    )[this ?: ""] ?: ""
}






/**
 * Accepts both Arabic digits and Chinese numerals for grades one to nine and maps each pair to the
 * same label.
 */
fun String.toGrade(): String {
    val map = mutableMapOf<String, String>()
    map["1"] = "一年级"
    map["2"] = "二年级"
    map["3"] = "三年级"
    map["4"] = "四年级"
    map["5"] = "五年级"
    map["6"] = "六年级"
    map["7"] = "七年级"
    map["8"] = "八年级"
    map["9"] = "九年级"

    map["一"] = "一年级"
    map["二"] = "二年级"
    map["三"] = "三年级"
    map["四"] = "四年级"
    map["五"] = "五年级"
    map["六"] = "六年级"
    map["七"] = "七年级"
    map["八"] = "八年级"
    map["九"] = "九年级"

    // Only the part before the first "." is looked up, so "3.5" resolves like "3"; "10" or any
    // other unlisted value returns an empty string.
    return map[this.split(".").first()] ?: ""
}

/**
 * Parses query-style text into a map. Example: "storyUnit?moduleId=7&x" gives {moduleId=7}, since
 * "x" has no "=".
 */
fun String.toKeyCodeMap(): Map<String, String> {
    // Only the text after the last "?" is parsed; with no "?" the whole string is parsed, so
    // "toutiao" yields an empty map.
    val array = this.trim().split("?").lastOrNull()?.split("&") ?: listOf()
    val map = mutableMapOf<String, String>()
    for (value in array) {
        val list = value.split("=")
        // Pairs with no "=" or more than one, such as "a=b=c", are dropped; a repeated key keeps
        // its last value.
        if (list.size == 2) {
            map[list[0]] = list[1]
        }
    }
    return map
}



/**
 * Builds the share dialog with this activity, the id and the code string, and shows it at once.
 */
fun AppCompatActivity.shareFriend(id: Int, codeStr: String) {
    YBNomralShareDialog(this, id, codeStr).show()
}

/**
 * Glide.with(this) ties the request to this view, and the image is loaded straight into it.
 */
fun ImageView.loadImageUrl(url: String?) {
    Glide.with(this).load(url).into(this)
}
