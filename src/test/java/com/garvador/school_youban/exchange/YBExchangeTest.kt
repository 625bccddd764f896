/*
 * Exercises the exchange tab of MainActivity and the download and goods detail screens against the
 * replacement server. Covered are news loading and paging, the grade and label filters, the rules
 * dialog, link copying, and point exchanges for downloads and goods. openTab logs in user 2,
 * switches tabs and waits for the fragment and its first 20 news items. Balances are checked in
 * YBStorage.loginUser, and the server's orders array shows whether an order was made.
 */
package com.garvador.school_youban.exchange

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.garvador.school_youban.R
import com.garvador.school_youban.YBServerTest
import com.garvador.school_youban.main.MainActivity
import com.garvador.school_youban.main.exchange.YBDownloadActivity
import com.garvador.school_youban.main.exchange.YBGoodsDetailActivity
import com.garvador.school_youban.main.mine.YBMaterialDetailActivity
import com.garvador.school_youban.main.mine.setting.YBAddressListActivity
import com.garvador.school_youban.main.tab_fragment.YBExchangeFragment
import com.garvador.school_youban.main.tab_fragment.model.YBDownloadInfoListM
import com.garvador.school_youban.utils.YBStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class YBExchangeTest : YBServerTest() {
    private lateinit var main: MainActivity

    /** The exchange tab of MainActivity for user 2, after its first load. */
    private fun openTab(): View {
        loginAs(2)
        main = start()
        main.findViewById<View>(R.id.ll_tab_1).performClick()
        // The fragment is added after the tab click, and its first page of news arrives over the
        // network, hence two waits.
        waitFor { main.supportFragmentManager.fragments.any { it is YBExchangeFragment && it.view != null } }
        val root = main.supportFragmentManager.fragments.first { it is YBExchangeFragment }.requireView()
        waitFor { news(root).size >= 20 }
        return root
    }

    /**
     * Reads the adapter's data, not the laid-out rows, so items off screen count too.
     */
    @Suppress("UNCHECKED_CAST")
    private fun news(root: View) =
        (root.findViewById<RecyclerView>(R.id.rcv_news).adapter as BaseQuickAdapter<YBDownloadInfoListM, *>).data

    /**
     * findViewHolderForAdapterPosition gives null for a position not laid out, so !! fails the
     * test there.
     */
    private fun item(root: View, list: Int, i: Int) =
        root.findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(i)!!.itemView

    /**
     * Fifteen idle rounds with 20 ms sleeps give about 300 ms of real time for late network
     * answers, so a doubled page or stale reload would show.
     */
    private fun settle() = repeat(15) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

    @Test
    fun firstLoadShowsEachNewsItemOnce() {
        // Checking distinct ids and size both at 20 catches a page added twice; the first row's
        // button opens YBDownloadActivity with the string id "1".
        val root = openTab()
        settle()
        assertEquals(20, news(root).map { it.id }.distinct().size)
        assertEquals(20, news(root).size)
        assertEquals("520", root.findViewById<TextView>(R.id.tv_score).text.toString())
        item(root, R.id.rcv_news, 0).findViewById<View>(R.id.btn_download).performClick()
        assertEquals("1", (next(main) as YBDownloadActivity).intent.getStringExtra("ID"))
    }

    @Test
    fun gradeDialogReloadsTheNewsForTheGrade() {
        // Grade row 1 is picked once settle lets the sheet load; submitting reloads news for that
        // grade, leaving exactly item 31 and the new grade label.
        val root = openTab()
        root.findViewById<View>(R.id.ll_grade).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        settle()
        sheet.findViewById<RecyclerView>(R.id.rcv_grade).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        sheet.findViewById<View>(R.id.btn_submit).performClick()
        waitFor { news(root).size == 1 }
        assertEquals("二年级", root.findViewById<TextView>(R.id.tv_grade).text.toString())
        assertEquals(listOf(31), news(root).map { it.id })
    }

    @Test
    fun rulesOpenTheExchangeRules() {
        // The rules arrive after the dialog opens, hence the wait; the text must split into three
        // entries on the "\n\r" separator.
        val root = openTab()
        root.findViewById<View>(R.id.tv_nav_right).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_content) != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("兑宝规则", dialog.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(3, dialog.findViewById<TextView>(R.id.tv_content).text.split("\n\r").size)
    }

    @Test
    fun downloadLinkAndCopyButtons() {
        // User 2 sees item 2's download panel without exchanging. tv_memo_1 copies the code and
        // starts ACTION_VIEW for the link; the clipboard is emptied so tv_copy is shown to copy
        // alone.
        loginAs(2)
        val a = start<YBDownloadActivity>(Intent().putExtra("ID", "2"))
        waitFor { a.findViewById<View>(R.id.rl_download).visibility == View.VISIBLE }
        val clip = a.getSystemService(ClipboardManager::class.java)
        a.findViewById<View>(R.id.tv_memo_1).performClick()
        assertEquals("k014", clip.primaryClip!!.getItemAt(0).text)
        val view = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://pan.example.com/s/yb0002", view.action to view.dataString)
        clip.setPrimaryClip(ClipData.newPlainText("", ""))
        a.findViewById<View>(R.id.tv_copy).performClick()
        assertEquals("k014", clip.primaryClip!!.getItemAt(0).text)

        // Item 28 is exchanged first; its link is refused with a dialog and starts nothing.
        val b = openData(2, "28")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm).performClick()
        waitFor { b.findViewById<View>(R.id.rl_download).visibility == View.VISIBLE }
        b.findViewById<View>(R.id.tv_memo_1).performClick()
        assertTrue("链接不可用" in latestDialogView().texts())
        assertEquals(null, shadowOf(b).nextStartedActivity)
    }

    @Test
    fun switchingLabelReloadsItsNews() {
        val root = openTab()
        item(root, R.id.rcv_types, 1).performClick()
        waitFor { news(root).size == 3 }
        assertTrue(news(root).all { it.title!!.contains("测试卷") })
    }

    @Test
    fun failedReloadAfterSwitchingTypeLeavesNoStaleRows() {
        val root = openTab()
        // Every later news request fails; after switching type no row may keep a download button,
        // so old rows must go even without a new list.
        server.route("dataDownloadList") { throw IllegalStateException("down") }
        item(root, R.id.rcv_titles, 1).performClick()
        settle()
        val rows = root.findViewById<RecyclerView>(R.id.rcv_news)
        assertTrue((0 until rows.childCount).none { rows.getChildAt(it).findViewById<View>(R.id.btn_download) != null })
    }

    @Test
    fun secondPageFollowsWithoutRepeats() {
        val root = openTab()
        // Scrolling far past the end triggers load-more; 25 is 20 plus a second page of 5, all ids
        // distinct.
        root.findViewById<RecyclerView>(R.id.rcv_news).scrollBy(0, 100000)
        waitFor { news(root).size == 25 }
        assertEquals(25, news(root).map { it.id }.distinct().size)
    }

    /**
     * Opens an item not yet exchanged, taps exchange and returns with the confirm dialog open.
     */
    private fun openData(user: Int, id: String = "1"): YBDownloadActivity {
        loginAs(user)
        val a = start<YBDownloadActivity>(Intent().putExtra("ID", id))
        waitFor { a.findViewById<View>(R.id.rl_exchange).visibility == View.VISIBLE }
        a.findViewById<View>(R.id.btn_exchange).performClick()
        return a
    }

    @Test
    fun exchangeWithEnoughPointsOpensTheDownload() {
        // After confirming, the code panel shows, the stored balance is 520 − 50 = 470 and the new
        // order has gift type 2.
        val a = openData(2)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(listOf("兑换需要50积分", "我的积分：520"), listOf(R.id.tv_points, R.id.tv_coin).map { dialog.findViewById<TextView>(it).text.toString() })
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        waitFor { a.findViewById<View>(R.id.rl_download).visibility == View.VISIBLE }
        assertEquals("第二步：提取码：k007", a.findViewById<TextView>(R.id.tv_code).text.toString())
        assertEquals(470, YBStorage.loginUser?.starCoin)
        assertEquals(2, server.data().getAsJsonArray("orders").last().asJsonObject["giftType"].asInt)
    }

    @Test
    fun exchangeWithTooFewPointsShowsTheServerMessage() {
        // User 4's 10 points are too few: after the refusal message the panel stays, the balance
        // stays 10 and no order is added.
        val a = openData(4)
        val orders = server.data().getAsJsonArray("orders").size()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm).performClick()
        waitFor { latestDialogView().texts().any { it.startsWith("积分不足") } }
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.rl_exchange).visibility)
        assertEquals(10, YBStorage.loginUser?.starCoin)
        assertEquals(orders, server.data().getAsJsonArray("orders").size())
    }

    @Test
    fun goodsExchangeWithAnAddressOpensItsOrder() {
        val root = openTab()
        root.findViewById<View>(R.id.tv_goods).performClick()
        waitFor { root.findViewById<RecyclerView>(R.id.rcv_goods).adapter!!.itemCount > 0 }
        settle()
        item(root, R.id.rcv_goods, 0).performClick()
        val a = next(main) as YBGoodsDetailActivity
        waitFor { a.findViewById<TextView>(R.id.tv_title).text.toString() == "儿童保温杯" }
        a.findViewById<View>(R.id.btn_exchange).performClick()
        // Exchange first asks for an address through the list in choose mode; answering with
        // address 1 creates the order and opens it by id.
        val pick = shadowOf(a).nextStartedActivity
        assertEquals(YBAddressListActivity::class.java.name, pick.component!!.className)
        assertTrue(pick.getBooleanExtra("ISCHOOSE", false))
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, Intent().putExtra("ID", 1))
        waitFor { shadowOf(a).peekNextStartedActivity() != null }
        val open = shadowOf(a).nextStartedActivity
        assertEquals(YBMaterialDetailActivity::class.java.name, open.component!!.className)
        val order = server.data().getAsJsonArray("orders").last().asJsonObject
        assertEquals(order["id"].asInt, open.getIntExtra("ID", 0))
        assertEquals(1, order["giftType"].asInt)
        assertEquals("王红", order.getAsJsonObject("userAddress")["receiver"].asString)
        // The order has gift type 1 and the chosen address's receiver, and the balance falls from
        // 520 to 220.
        assertEquals(220, YBStorage.loginUser?.starCoin)
    }

    @Test
    fun goodsExchangeWithTooFewPointsOrdersNothing() {
        // The address is picked before the point check; the refusal must leave the orders, started
        // activities and the 520 balance unchanged.
        loginAs(2)
        val a = start<YBGoodsDetailActivity>(Intent().putExtra("ID", 3))
        waitFor { a.findViewById<TextView>(R.id.tv_title).text.toString() == "护眼台灯" }
        val orders = server.data().getAsJsonArray("orders").size()
        a.findViewById<View>(R.id.btn_exchange).performClick()
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivity, Activity.RESULT_OK, Intent().putExtra("ID", 1))
        waitFor { latestDialogView().texts().any { it.startsWith("积分不足") } }
        assertEquals(orders, server.data().getAsJsonArray("orders").size())
        assertEquals(null, shadowOf(a).nextStartedActivity)
        assertEquals(520, YBStorage.loginUser?.starCoin)
    }
}
