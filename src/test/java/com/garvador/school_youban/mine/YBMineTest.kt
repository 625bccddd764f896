/*
 * Tests the mine tab and the screens reached from it against the server's data for user 2,
 * covering the header and counts, option routing, the sign-in dialog, the activity status tabs,
 * exchange records and customer service. mineTab starts MainActivity and clicks tab 4. coins reads
 * starCoin straight from the server's user record, so coin assertions check the server side rather
 * than the screen. Tests that count or click every row of a list use a tall-screen qualifier so
 * that all rows are laid out.
 */
package com.garvador.school_youban.mine

import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garvador.school_youban.R
import com.garvador.school_youban.YBServerTest
import com.garvador.school_youban.main.MainActivity
import com.garvador.school_youban.main.exchange.YBDownloadActivity
import com.garvador.school_youban.main.mine.YBCustomerServiceActivity
import com.garvador.school_youban.main.mine.YBMaterialDetailActivity
import com.garvador.school_youban.main.mine.YBMyActPageActivity
import com.garvador.school_youban.main.mine.YBMyExchangeActivity
import com.garvador.school_youban.main.mine.fragment.YBMyActFragment
import com.garvador.school_youban.main.mine.setting.YBSettingActivity
import com.garvador.school_youban.main.tab_fragment.YBExchangeFragment
import com.garvador.school_youban.main.tab_fragment.YBNewTaskFragment
import com.garvador.school_youban.server.UserRoutes
import com.qmuiteam.qmui.widget.QMUIViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

class YBMineTest : YBServerTest() {
    private fun mineTab(): MainActivity = start<MainActivity>().also { it.findViewById<View>(R.id.ll_tab_4).performClick() }

    /**
     * Coins are read from the server's user record rather than the screen, so a value shown on
     * screen alone cannot pass.
     */
    private fun coins() = UserRoutes.user(server, mapOf("userId" to "2"), "userId")["starCoin"].asInt

    @Test
    fun headerAndCountsComeFromTheServersUser() {
        loginAs(2)
        val main = mineTab()
        val memo = { main.findViewById<TextView>(R.id.tv_fans_memo) }
        // Waiting for the exact combined text, with two spaces between the friend and fan counts,
        // means both counts have arrived.
        waitFor { memo().text == "2好友  8粉丝" }
        // Child 0 is the header row, whose name and 520 coins come from the same server user.
        val head = main.findViewById<RecyclerView>(R.id.rcv_mine).getChildAt(0)
        assertEquals("小红", head.findViewById<TextView>(R.id.tv_name).text)
        assertEquals("520", head.findViewById<TextView>(R.id.tv_gold_coin).text)
    }

    @Test
    @Config(qualifiers = "h1600dp")
    fun optionsAndFooterRoute() {
        loginAs(2)
        val main = mineTab()
        waitFor { main.findViewById<RecyclerView>(R.id.rcv_mine)?.childCount == 5 }
        val rcv = main.findViewById<RecyclerView>(R.id.rcv_mine)
        fun tap(text: String) {
            rcv.clickItem(text)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // single throws unless exactly one fragment in the main container is visible, so each
        // option must leave exactly one tab showing.
        val shown = { main.supportFragmentManager.fragments.single { it.id == R.id.fl_main_fragment && it.isVisible }.javaClass }
        // These two options switch tabs inside MainActivity rather than starting an activity.
        tap("积分兑换")
        assertEquals(YBExchangeFragment::class.java, shown())
        tap("免费领")
        assertEquals(YBNewTaskFragment::class.java, shown())
        tap("签到")
        // Any shown dialog that has btn_sign counts as the sign dialog, wherever it falls among
        // the dialogs shown.
        assertNotNull(ShadowDialog.getShownDialogs().firstOrNull { it.findViewById<View>(R.id.btn_sign) != null })
        tap("邀请好友")
        // last() picks the most recently shown sheet with a preview, whose image must be the
        // invite poster.
        assertEquals(R.drawable.icon_share_home, shadowOf(ShadowDialog.getShownDialogs().mapNotNull { it.findViewById<ImageView>(R.id.iv_preview) }.last().drawable).createdFromResId)
        // Each tap is followed at once by nextStartedActivity, which removes the intent, so the
        // list order matches the expected list: two text rows, then the settings and call views.
        val started = listOf("兑换记录", "我的活动").map { tap(it); shadowOf(main).nextStartedActivity.component?.className } +
            listOf(R.id.ll_setting, R.id.ll_call).map { rcv.findViewById<View>(it).performClick(); shadowOf(main).nextStartedActivity.component?.className }
        assertEquals(listOf(YBMyExchangeActivity::class.java, YBMyActPageActivity::class.java, YBSettingActivity::class.java, YBCustomerServiceActivity::class.java).map { it.name }, started)
    }

    /** The sign dialog opened from the mine tab's options, once it shows the server's count. */
    private fun signDialog(): Dialog {
        loginAs(2)
        val main = mineTab()
        waitFor { main.findViewById<RecyclerView>(R.id.rcv_mine).childCount > 1 }
        val options = main.findViewById<RecyclerView>(R.id.rcv_mine).getChildAt(1).findViewById<RecyclerView>(R.id.rcv_options)
        // The fourth option is tapped, and the next line finds the dialog with btn_sign that this
        // tap is expected to open.
        options.getChildAt(3).performClick()
        val dialog = ShadowDialog.getShownDialogs().first { it.findViewById<View>(R.id.btn_sign) != null }
        // The server's starting count is 3 days, which the sign tests increment from.
        waitFor { dialog.findViewById<TextView>(R.id.tv_sign_count).text.toString() == "已签到3天" }
        return dialog
    }

    @Test
    fun signingOnceRaisesCountAndCoinsAndASecondSignIsRefused() {
        val dialog = signDialog()
        val count = { dialog.findViewById<TextView>(R.id.tv_sign_count).text.toString() }
        // The "+10" comes from the server's sign rule; signRule is removed in
        // signDialogWithoutACoinRuleStillShowsItsSignButton to test the case without it.
        assertEquals("立即签到+10", dialog.findViewById<TextView>(R.id.btn_sign).text)
        dialog.findViewById<View>(R.id.btn_sign).performClick()
        // One sign takes the count from 3 to 4 days and the server coins from 520 to 530.
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); count() == "已签到4天" }
        assertEquals(530, coins())
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.btn_hasSign).visibility)
        dialog.findViewById<View>(R.id.btn_sign).performClick()
        // The dialog shown right after the second tap is taken to be its loading dialog, and its
        // closing marks the request as done.
        val loading = ShadowDialog.getLatestDialog()
        waitFor { !loading.isShowing }
        // After the refused second sign, both the server coins and the on-screen count are
        // unchanged.
        assertEquals(530, coins())
        assertEquals("已签到4天", count())
    }

    @Test
    fun signDialogWithoutACoinRuleStillShowsItsSignButton() {
        // The rule is removed from the server data before the dialog opens, so the button shows
        // "+" with no number but must still be there.
        server.data().remove("signRule")
        val dialog = signDialog()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("立即签到+", dialog.findViewById<TextView>(R.id.btn_sign).text)
    }

    @Test
    @Config(qualifiers = "h1600dp")
    fun statusTabsListTheirTakesAndAWonGoodsTakeOpensItsOrder() {
        loginAs(2)
        val page = start<YBMyActPageActivity>()
        // Expected statuses per tab: tab 0 lists all four takes, tab 1 the two ongoing ones, tab 2
        // the one claimed and tab 3 the one expired.
        val expected = listOf(listOf("进行中", "进行中", "已领取", "已失效"), listOf("进行中", "进行中"), listOf("已领取"), listOf("已失效"))
        expected.forEachIndexed { i, statuses ->
            page.findViewById<QMUIViewPager>(R.id.vp_act).currentItem = i
            // Fragments are matched by status, "" for tab 0 and "1" to "3" for the rest, and the
            // lookup runs again on every poll because pages are created as they are selected.
            val list = { page.supportFragmentManager.fragments.filterIsInstance<YBMyActFragment>().first { it.status == (if (i == 0) "" else "$i") }.requireView().findViewById<RecyclerView>(R.id.rcv_list) }
            waitFor { list().texts(R.id.tv_status) == statuses }
            // On tab 2 the single claimed take is tapped, and it must open its order detail.
            if (i == 2) list().getChildAt(0).performClick()
        }
        val detail = next(page) as YBMaterialDetailActivity
        waitFor { detail.findViewById<TextView>(R.id.tv_user_name).text == "王红" }
        assertEquals("儿童保温杯", detail.findViewById<TextView>(R.id.tv_goods_name).text)
        assertEquals("SF1234567890", detail.findViewById<TextView>(R.id.tv_post_number).text)
        // ll_post is visible because this claimed take has a tracking number.
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.ll_post).visibility)
    }

    @Test
    @Config(qualifiers = "h1600dp")
    fun restoredStatusTabsKeepTheirFilter() {
        loginAs(2)
        // recreate() destroys and rebuilds the activity, so the pages are restored by the fragment
        // manager rather than created fresh.
        val page = Robolectric.buildActivity(YBMyActPageActivity::class.java).setup().recreate().get()
        page.findViewById<QMUIViewPager>(R.id.vp_act).currentItem = 1
        // The page at position 1 is found by the pager tag format instead of by status, so a
        // restored fragment that lost its filter is still found and fails the assertion.
        val running = { page.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.vp_act}:1")!!.requireView().findViewById<RecyclerView>(R.id.rcv_list) }
        waitFor { running().texts(R.id.tv_status).isNotEmpty() }
        // Two ongoing entries and not all four shows that the restored fragment kept the status
        // "1" filter.
        assertEquals(listOf("进行中", "进行中"), running().texts(R.id.tv_status))
    }

    @Test
    fun exchangeRecordsListTheExchangedDataAndOpenItsDownload() {
        loginAs(2)
        val act = start<YBMyExchangeActivity>()
        val list = { act.findViewById<RecyclerView>(R.id.rcv_list) }
        waitFor { list().childCount == 1 }
        assertEquals(listOf("一年级上册第一单元生字表"), list().texts(R.id.tv_name))
        list().getChildAt(0).findViewById<View>(R.id.btn_click).performClick()
        val intent = shadowOf(act).nextStartedActivity
        assertEquals(YBDownloadActivity::class.java.name, intent.component?.className)
        // The record's id is passed as the string "3" under ID.
        assertEquals("3", intent.getStringExtra("ID"))
    }

    @Test
    fun customerServiceCopiesTheTappedNumber() {
        loginAs(2)
        val act = start<YBCustomerServiceActivity>()
        val list = { act.findViewById<RecyclerView>(R.id.rcv_list) }
        waitFor { list().childCount == 2 }
        assertEquals(listOf("youban_wang01", "youban_li02"), list().texts(R.id.tv_wx_number))
        // The second row's copy view must put its own number, not the first row's, on the
        // clipboard.
        list().getChildAt(1).findViewById<View>(R.id.ll_copy).performClick()
        val clip = (act.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip
        assertEquals("youban_li02", clip?.getItemAt(0)?.text)
        // latestDialogView is searched for the success text that the copy shows.
        assertNotNull(viewWithText(latestDialogView(), "复制成功"))
    }
}
