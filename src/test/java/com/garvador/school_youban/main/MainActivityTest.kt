/*
 * Robolectric tests that drive MainActivity against the test server from YBServerTest, covering
 * tab switching, the coin count refreshed on resume and the one-time red packet dialog. Each test
 * logs a user in by id before starting the activity. Server-side user records are read and edited
 * through UserRoutes.user, and asynchronous UI updates are awaited with waitFor conditions while
 * the main looper is idled by hand.
 */
package com.garvador.school_youban.main

import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import android.view.View
import com.garvador.school_youban.R
import com.garvador.school_youban.YBServerTest
import com.garvador.school_youban.main.tab_fragment.YBHomeFragment
import com.garvador.school_youban.main.tab_fragment.YBListenBookFragment
import com.garvador.school_youban.server.UserRoutes
import com.garvador.school_youban.utils.YBStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

class MainActivityTest : YBServerTest() {
    @Test
    fun tappingTabShowsItsFragment() {
        loginAs(2)
        val main = start<MainActivity>()
        // The two labels are kept in this order so the colour check below compares unselected tab
        // 0 with selected tab 2.
        val tv = listOf(R.id.tv_tab_0, R.id.tv_tab_2).map { main.findViewById<TextView>(it) }
        main.findViewById<View>(R.id.ll_tab_2).performClick()
        // The tab click posts its fragment transaction, so the looper must run before the fragment
        // manager reflects the switch.
        shadowOf(Looper.getMainLooper()).idle()
        // Matching on both the container id and visibility is needed because the home fragment
        // stays in the manager, only hidden, as the next assertions show.
        val shown = main.supportFragmentManager.fragments.filter { it.id == R.id.fl_main_fragment && it.isVisible }
        assertEquals(listOf(YBListenBookFragment::class.java), shown.map { it.javaClass })
        assertTrue(main.supportFragmentManager.fragments.single { it is YBHomeFragment }.isHidden)
        // Resource ids are resolved with getColor so both sides are ARGB ints, which is what
        // currentTextColor returns.
        assertEquals(listOf(R.color.text_aaa, R.color.text_333).map { main.getColor(it) }, tv.map { it.currentTextColor })
        assertEquals(R.drawable.icon_tab_tingshu, shadowOf(main.findViewById<ImageView>(R.id.iv_tab_2).drawable).createdFromResId)
    }

    @Test
    fun resumeFetchesTheUserAndRefreshesTheExchangeCoins() {
        loginAs(2)
        val ctl = Robolectric.buildActivity(MainActivity::class.java).setup()
        // tv_score lives in tab 1's content, and the safe calls in score let waitFor poll before
        // that view exists.
        ctl.get().findViewById<View>(R.id.ll_tab_1).performClick()
        val score = { ctl.get().findViewById<TextView>(R.id.tv_score)?.text?.toString() }
        waitFor { score() == "520" }
        // Raises the server-side starCoin of user 2 from 520 to 600, and the test relies on the
        // next user fetch seeing this edit.
        UserRoutes.user(server, mapOf("userId" to "2"), "userId").addProperty("starCoin", 600)
        // pause then resume runs onResume again, which must fetch the user, show 600 and store it
        // in YBStorage.loginUser.
        ctl.pause().resume()
        waitFor { score() == "600" }
        assertEquals(600, YBStorage.loginUser?.starCoin)
    }

    @Test
    fun redPacketClaimsOnce() {
        loginAs(1)
        start<MainActivity>()
        // User 1's red packet dialog appears asynchronously and is told apart from other dialogs
        // by having tv_money.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_money) != null }
        val packet = ShadowDialog.getLatestDialog()
        assertEquals("100", packet.findViewById<TextView>(R.id.tv_money).text.toString())
        packet.findViewById<TextView>(R.id.btn_commit).performClick()
        // Each poll advances the looper by 200 ms so delayed work after the claim, such as the
        // dismissal, gets to run.
        waitFor {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            !packet.isShowing
        }
        val user = UserRoutes.user(server, mapOf("userId" to "1"), "userId")
        assertEquals(100, user["starCoin"].asInt)
        assertEquals(1, YBStorage.loginUser?.isGiveCoin)
        // A second start must not offer the packet again: getShownDialogs keeps every dialog shown
        // in this test, so a count of 1 means only the first packet ever appeared.
        start<MainActivity>()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.findViewById<TextView>(R.id.tv_money) != null })
    }
}
