/*
 * Checks where the launch screen sends the user, with and without a stored user, and how the login
 * screen handles the privacy prompt, an empty number and a successful login. launchTarget moves
 * the clock on a second so the launch screen's delayed jump runs, then returns the class it
 * started.
 */
package com.garvador.school_youban.launch

import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.garvador.school_youban.R
import com.garvador.school_youban.YBServerTest
import com.garvador.school_youban.main.MainActivity
import com.garvador.school_youban.server.YBServer
import com.garvador.school_youban.utils.YBStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class YBLaunchLoginTest : YBServerTest() {
    private fun launchTarget(): String? {
        val launch = start<YBLaunchActivity>()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(launch.isFinishing)
        return shadowOf(launch).nextStartedActivity.component?.className
    }

    @Test
    fun launchRoutesToLoginWithoutUser() = assertEquals(YBLoginActivity::class.java.name, launchTarget())

    @Test
    fun launchRoutesToMainWithUser() {
        loginAs(2)
        assertEquals(MainActivity::class.java.name, launchTarget())
    }

    @Test
    fun emptyNumberIsRefusedAndNothingSent() {
        var sent = false
        // The login route is replaced so any request flips sent and is refused.
        server.route("login") { sent = true; throw YBServer.refuse("-") }
        val login = start<YBLoginActivity>()
        // first run: the privacy terms are asked for, with the answer buttons on the screen
        val agree = viewWithText(latestDialogView(), "同意")!!
        assertTrue(agree.getGlobalVisibleRect(Rect()))
        agree.performClick()
        assertTrue(YBStorage.agree)
        login.findViewById<View>(R.id.btn_login).performClick()
        // With the number empty the click must show the prompt within 300 ms, with no request and
        // no new screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertTrue(viewWithText(latestDialogView(), "请输入手机号")!!.isShown)
        assertFalse(sent)
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun numberLogsInAndReachesMain() {
        // Consent is stored up front so no privacy prompt opens; the server gives the new number
        // user id 5, and login stores it with the phone.
        YBStorage.agree = true
        val login = start<YBLoginActivity>()
        login.findViewById<EditText>(R.id.et_mobile).setText("13900000009")
        login.findViewById<View>(R.id.btn_login).performClick()
        waitFor { login.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component?.className)
        assertEquals(5, YBStorage.userId)
        assertEquals("13900000009", YBStorage.loginUser?.phone)
        assertEquals("13900000009", YBStorage.mobile)
    }
}
