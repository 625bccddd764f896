package com.garvador.school_youban.example

import android.app.Activity
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garvador.school_youban.launch.YBLaunchActivity
import com.garvador.school_youban.launch.model.YBLoginUserM
import com.garvador.school_youban.server.UserRoutes
import com.garvador.school_youban.server.YBServer
import com.garvador.school_youban.utils.YBStorage
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Starts the app as its host would: the replacement server in-process, YBLaunchActivity first, then
 * every activity the app asks for, until it asks for none; prints the screen reached (its class and
 * the texts it shows). -Dyb.start.user=<id> stores that server user as logged in before the start.
 * Run on demand: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val server = YBServer.start()
        System.setProperty("yb.api.host", server.baseUrl())
        try {
            System.getProperty("yb.start.user")?.toIntOrNull()?.let { id ->
                val user = UserRoutes.pub(UserRoutes.user(server, mapOf("userId" to "$id"), "userId"))
                YBStorage.userId = id
                YBStorage.loginUser = YBServer.GSON.fromJson(user, YBLoginUserM::class.java)
                YBStorage.mobile = YBStorage.loginUser?.phone
            }
            val started = mutableListOf<Activity>(Robolectric.buildActivity(YBLaunchActivity::class.java).setup().get())
            println("started ${YBLaunchActivity::class.java.name}")
            val app = shadowOf(RuntimeEnvironment.getApplication())
            while (true) {
                settle()
                val intent = app.nextStartedActivity ?: break
                val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
                started += Robolectric.buildActivity(cls, intent).setup().get()
                println("started ${cls.name}")
            }
            val top = started.last { !it.isFinishing }
            println("screen: ${top.javaClass.name}")
            texts(top.window.decorView).forEach { println("  $it") }
            ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { dialog ->
                println("dialog: ${dialog.javaClass.name}")
                texts(dialog.window!!.decorView).forEach { println("  $it") }
            }
        } finally {
            server.stop()
        }
    }

    /** Lets the main looper run (timers, network answers) for about two seconds of app time. */
    private fun settle() {
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(25)
        }
    }

    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOfNotNull(v.text?.toString()?.takeIf { it.isNotBlank() && v.getGlobalVisibleRect(Rect()) })
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
