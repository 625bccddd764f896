/*
 * Drives both plug-ins the way a Flutter host would, through one engine built on a Robolectric
 * activity. Every request goes through call(), which logs it, lets the main looper drain and logs
 * the reply, while the engine's event consumer logs what the plug-ins send back. The steps must
 * run in this order: the category id found in the category list picks the album list, and the
 * first album of that list feeds the play channel. The ad sub-channels are called after the reward
 * calls that name the same posID.
 */
package com.solnevia.example

import android.app.Activity
import android.os.Looper
import com.google.gson.JsonParser
import com.solnevia.flutter_tx_ad.FlutterTxAdPlugin
import com.solnevia.flutter_xmly.FlutterXmlyPlugin
import io.flutter.embedding.engine.FlutterEngine
import java.time.Duration
import java.util.function.Consumer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * Does the Flutter host's part for both plug-ins and no more: attaches them to the stand-in engine,
 * sends the calls the Dart side would send and prints every reply and every event sent back.
 * Run on demand: mvn -q test -Dtest=FlutterPluginExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class FlutterPluginExample {
    /**
     * Set at the start of run(); any call() before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var engine: FlutterEngine

    private fun call(channel: String, method: String, args: Any? = null): Any? {
        println("-> $channel.$method ${args ?: ""}")
        val reply = engine.invoke(channel, method, args)
        // Idling the main looper lets work the plug-in posted to the main thread run before the
        // reply is printed and returned.
        shadowOf(Looper.getMainLooper()).idle()
        println("<- $reply")
        return reply.value
    }

    /**
     * Expects the reply to be a map whose "result" entry is a JSON string, and parses that string
     * into a JSON tree; any other shape fails with a cast exception.
     */
    private fun result(reply: Any?) = JsonParser.parseString((reply as Map<*, *>)["result"] as String)

    @Test
    fun run() {
        // The Robolectric MediaPlayer plays every track URL of the catalogue as a three-minute sound.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(180_000, 0) }
        // The engine is given a live activity, so a bare Activity is built and taken through
        // setup().
        engine = FlutterEngine(Robolectric.buildActivity(Activity::class.java).setup().get())
        engine.onEvent = Consumer<FlutterEngine.Event> { println("   $it") }
        engine.addPlugin(FlutterXmlyPlugin())
        engine.addPlugin(FlutterTxAdPlugin())

        val xmly = "flutter_xmly"
        call(xmly, "register", mapOf("xmAppId" to "demo-app", "packId" to "com.solnevia.example", "xmSecret" to "demo-secret"))
        // Takes the id of the first category whose category_name equals "儿童"; first() throws if
        // none matches.
        val category = result(call(xmly, "categoriesList")).asJsonArray
            .first { it.asJsonObject["category_name"].asString == "儿童" }.asJsonObject["id"].asString
        // Page one of five albums is kept for later use; the reply of the page-two call below is
        // only printed.
        val albums = result(call(xmly, "albumsList", mapOf("category_id" to category, "page" to "1", "count" to "5")))
        call(xmly, "albumsList", mapOf("category_id" to category, "page" to "2", "count" to "5"))
        call(xmly, "searchAlbums", mapOf("q" to "英语"))
        call(xmly, "initPlay")

        val play = "flutter_xmly_play"
        // The first album on page one supplies album_id for the play channel.
        val album = albums.asJsonObject["albums"].asJsonArray[0].asJsonObject["id"].asString
        call(play, "request", mapOf("album_id" to album, "page" to "1", "count" to "5"))
        call(play, "loadTracks", mapOf("index" to 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // two seconds of playing: progress events
        call(play, "isPlaying")
        call(play, "pause")
        call(play, "play")
        call(play, "next")
        call(play, "pre")
        call(play, "seek", mapOf("progress" to 12.7))
        call(play, "loopChange")
        call(play, "clear")
        call(xmly, "release")

        val ad = "flutter_tx_ad"
        val posID = mapOf("posID" to "8000001")
        call(ad, "reward", posID)
        call(ad, "reward2", posID)
        for (kind in listOf("reward", "reward2")) {
            // Each kind has its own channel, named from the ad channel, the kind and the posID,
            // e.g. "flutter_tx_ad/reward_8000001".
            call("$ad/${kind}_8000001", "load")
            call("$ad/${kind}_8000001", "show")
        }
        call(ad, "closeReward", posID)
        call(ad, "closeReward2", posID)
        // The channel used below joins the view type and the id 1 passed here; the view is
        // disposed at the end of the run.
        val view = engine.createView("$ad/native2", 1, mapOf("posID" to "8000002", "width" to 360.0))
        call("$ad/native2_1", "refresh")
        call("$ad/native2_1", "close")
        view.dispose()
    }
}
