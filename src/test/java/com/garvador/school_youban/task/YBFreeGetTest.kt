/*
 * Robolectric tests of the free-gift flow: the task tab's list and rules dialog, an activity's
 * rule page and share QR code, starting a take, and claiming a full team's goods or data prize.
 * Each test calls loginAs with a user number and opens a screen through start. It then polls with
 * waitFor until the views or fields that fill in later are ready. The last two tests check each
 * claim twice: once in the screen's info, and once in the rows that server.data() holds
 * afterwards.
 */
package com.garvador.school_youban.task

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garvador.school_youban.R
import com.garvador.school_youban.YBServerTest
import com.garvador.school_youban.main.MainActivity
import com.garvador.school_youban.main.YBHtmlWebActivity
import com.garvador.school_youban.main.exchange.YBDownloadActivity
import com.garvador.school_youban.main.mine.setting.YBAddressListActivity
import com.garvador.school_youban.main.tab_fragment.YBNewTaskFragment
import com.garvador.school_youban.main.task.YBFreeGetActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

class YBFreeGetTest : YBServerTest() {
    /**
     * Opens the activity page for the given id with TYPE 1, then waits until the screen's info is
     * no longer null, so later lookups of rcv_free, finishDialog or info see loaded data.
     */
    private fun open(id: String) = start<YBFreeGetActivity>(Intent().putExtra("ID", id).putExtra("TYPE", 1)).also { a -> waitFor { a.info != null } }

    @Test
    fun taskTabListsRunningBeforeNotStarted() {
        loginAs(2)
        val main = start<MainActivity>()
        main.findViewById<View>(R.id.ll_tab_3).performClick()
        // These are lambdas rather than values, so the fragment and its list are looked up again
        // on each use and a view replaced after loading is not held stale.
        val tab = { main.supportFragmentManager.fragments.first { it is YBNewTaskFragment }.requireView() }
        val list = { tab().findViewById<RecyclerView>(R.id.rcv_list) }
        // Three rows are expected: two running activities first, then one not yet started, whose
        // row (index 2) shows btn_click_unStart.
        waitFor { list().childCount == 3 }
        assertEquals(listOf("儿童保温杯 3人助力免费领", "小学语文知识点汇总 免费领", "儿童保温杯 开学季免费领"), list().texts(R.id.tv_name))
        assertEquals(View.VISIBLE, list().getChildAt(2).findViewById<View>(R.id.btn_click_unStart).visibility)
        // Clicking the middle row must start YBFreeGetActivity with ID "2" as a String extra, the
        // same form open() passes.
        list().getChildAt(1).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(YBFreeGetActivity::class.java.name, intent.component?.className)
        assertEquals("2", intent.getStringExtra("ID"))
        tab().findViewById<View>(R.id.tv_nav_right).performClick()
        // Waits until the latest dialog exists and holds tv_content, since the rules text is not
        // there at once.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_content) != null }
        // The two rules are joined by \n\r, so any change to that separator breaks this assertion.
        assertEquals("1. 每日签到可获得积分，连续签到奖励更多。\n\r2. 邀请好友助力可免费领取活动奖品。", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_content).text)
    }

    /**
     * The h1600dp qualifier makes the screen tall enough that ll_rule inside rcv_free is laid out
     * and can be found by findViewById.
     */
    @Test
    @Config(qualifiers = "h1600dp")
    fun ruleRowOpensTheDescriptionAndShareCarriesTheTakeLink() {
        loginAs(2)
        val act = open("1")
        act.findViewById<RecyclerView>(R.id.rcv_free).findViewById<View>(R.id.ll_rule).performClick()
        val web = shadowOf(act).nextStartedActivity
        assertEquals(YBHtmlWebActivity::class.java.name, web.component?.className)
        assertEquals("<p>邀请3位好友助力，即可免费领取儿童保温杯一个。</p>", web.getStringExtra(YBHtmlWebActivity.HTML))
        // The HTML extra must reach the WebView unchanged, through loadDataWithBaseURL.
        val page = start<YBHtmlWebActivity>(web).findViewById<WebView>(R.id.webView)
        assertEquals(web.getStringExtra(YBHtmlWebActivity.HTML), shadowOf(page).lastLoadDataWithBaseURL.data)
        act.findViewById<View>(R.id.btn_share).performClick()
        // The QR code encodes the take link: uid is the logged-in user 2 and uaid is that user's
        // take, 3.
        assertEquals("https://share.example/h5/free.html?uid=2&uaid=3", qrText(ShadowDialog.getLatestDialog().findViewById(R.id.iv_qrcode)))
    }

    @Test
    fun startingPutsTheUserInTheFirstSlot() {
        loginAs(1)
        val act = open("1")
        act.findViewById<View>(R.id.btn_start).performClick()
        waitFor { act.findViewById<View>(R.id.btn_share).visibility == View.VISIBLE }
        val team = { act.findViewById<RecyclerView>(R.id.rcv_free).findViewById<RecyclerView>(R.id.rcv_user) }
        // After the start, the team list holds four slots: the starter 小明 first, and the rest
        // shown as 待邀请.
        waitFor { team().childCount == 4 }
        assertEquals(listOf("小明", "待邀请", "待邀请", "待邀请"), team().texts(R.id.tv_name))
        assertEquals(1, act.info?.activityDetailList?.first()?.userId)
    }

    @Test
    fun fullGoodsTeamOrdersThePrizeToTheChosenAddress() {
        loginAs(2)
        val act = open("1")
        // User 2's take on activity 1 is already full, so finishDialog is shown at once; the !!
        // fails the test if it is missing.
        val dialog = act.finishDialog!!
        assertTrue(dialog.isShowing)
        assertEquals("儿童保温杯", dialog.findViewById<TextView>(R.id.tv_title).text)
        dialog.findViewById<View>(R.id.btn_get).performClick()
        // A goods prize first asks for an address with request code 10003; the result below hands
        // back address id 2 as an Int extra.
        val ask = shadowOf(act).nextStartedActivityForResult
        assertEquals(YBAddressListActivity::class.java.name, ask.intent.component?.className)
        assertEquals(10003, ask.requestCode)
        shadowOf(act).receiveResult(ask.intent, Activity.RESULT_OK, Intent().putExtra("ID", 2))
        // Status 2 marks the take finished. The newest activityOrders row must be the screen's
        // orderId, sent to the chosen address in 上海市, and the promoter's winState becomes 3.
        waitFor { act.info?.status == 2 }
        val order = server.data().getAsJsonArray("activityOrders").last().asJsonObject
        assertEquals(act.info?.orderId, order["id"].asInt)
        assertEquals("上海市", order["province"].asString)
        assertEquals(3, act.info?.activityDetailList?.first()?.winState)
    }

    @Test
    fun fullDataTeamUnlocksTheDataAndOpensTheDownloadPage() {
        loginAs(2)
        val act = open("2")
        // A data prize asks for no address; after the claim, the screen opens YBDownloadActivity
        // for data item "1" with code 10004, so the test waits for that start.
        act.finishDialog!!.findViewById<View>(R.id.btn_get).performClick()
        waitFor { shadowOf(act).peekNextStartedActivityForResult() != null }
        val download = shadowOf(act).nextStartedActivityForResult
        assertEquals(YBDownloadActivity::class.java.name, download.intent.component?.className)
        assertEquals("1", download.intent.getStringExtra("ID"))
        assertEquals(10004, download.requestCode)
        val order = server.data().getAsJsonArray("orders").last().asJsonObject
        // The prize becomes a new giftType-2 order for user 2 in "orders", carrying data item 1,
        // rather than an activityOrders row.
        assertEquals(listOf(2, 2, 1), listOf(order["userId"].asInt, order["giftType"].asInt, order["dataManagerment"].asJsonObject["id"].asInt))
    }
}
