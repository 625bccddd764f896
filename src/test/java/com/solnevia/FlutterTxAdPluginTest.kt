/*
 * Robolectric tests of the ad plug-in through a FlutterEngine: its invoke calls a method channel,
 * and its events list what the plug-in sent back. Reward ads are checked through load, show and
 * close on a channel for each posID. The native2 platform view is checked through refresh and
 * close.
 */
package com.solnevia

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import com.solnevia.flutter_tx_ad.FlutterTxAdPlugin
import io.flutter.embedding.engine.FlutterEngine
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FlutterTxAdPluginTest {
    private lateinit var engine: FlutterEngine

    @Before
    fun setUp() {
        engine = FlutterEngine(Robolectric.buildActivity(Activity::class.java).setup().get())
        engine.addPlugin(FlutterTxAdPlugin())
    }

    /**
     * Drains the main looper after the call, so the replies and events the plug-in posted are in
     * place before the caller checks them.
     */
    private fun call(channel: String, method: String, args: Any? = null) =
        engine.invoke(channel, method, args).also { shadowOf(Looper.getMainLooper()).idle() }

    private fun events(channel: String) = engine.events.filter { it.channel == channel }.map { it.call.method }

    // Each test uses its own posID: the plug-in keeps its ads in a companion map.
    private fun rewardFlow(kind: String, posID: String) {
        // Calling kind on the main channel opens flutter_tx_ad/<kind>_<posID>, for example
        // flutter_tx_ad/reward_101; the ad's callbacks come back on it.
        val channel = "flutter_tx_ad/${kind}_$posID"
        assertEquals(true, call("flutter_tx_ad", kind, mapOf("posID" to posID)).value)
        call(channel, "load")
        call(channel, "show")
        assertEquals(listOf("onADLoad", "onVideoCached", "onADShow", "onADExpose", "onReward", "onVideoComplete", "onADClose"), events(channel))
        call("flutter_tx_ad", if (kind == "reward") "closeReward" else "closeReward2", mapOf("posID" to posID))
        // After closeReward the channel answers notImplemented, and calling kind again reopens it,
        // so load succeeds once more.
        assertEquals("notImplemented", call(channel, "load").status)
        call("flutter_tx_ad", kind, mapOf("posID" to posID))
        assertEquals("success", call(channel, "load").status)
    }

    @Test
    fun rewardLoadShowClose() = rewardFlow("reward", "101")

    @Test
    fun reward2LoadShowClose() = rewardFlow("reward2", "202")

    @Test
    @Config(qualifiers = "xhdpi")
    fun nativeViewRefreshAndClose() {
        // Platform view id 7 gives this view its channel, flutter_tx_ad/native2_7.
        val container = engine.createView("flutter_tx_ad/native2", 7, mapOf("posID" to "303", "width" to 360.0)).view as ViewGroup
        call("flutter_tx_ad/native2_7", "refresh")
        assertEquals(listOf("onADLoaded", "onRenderSuccess"), events("flutter_tx_ad/native2_7"))
        assertEquals(150f, engine.events.last().call.arguments) // the 300 px view at density 2
        call("flutter_tx_ad/native2_7", "close")
        // close empties the container that held the rendered ad.
        assertEquals(0, container.childCount)
        call("flutter_tx_ad/native2_7", "refresh")
        engine.invoke("flutter_tx_ad/native2_7", "refresh", null) // the new request not yet answered, as when it fails
        assertEquals(0, container.childCount) // the destroyed ad no longer shows
    }
}
