/*
 * Robolectric tests of the audio plug-in: catalogue queries on flutter_xmly, and playback on
 * flutter_xmly_play. They check the replies, the start events recorded by the engine, and the
 * XmPlayerManager instance. setUp registers the plug-in and calls initPlay, and tearDown releases
 * it. ShadowMediaPlayer gives every track a 180000 ms duration, so tracks can be played and
 * seeked.
 */
package com.solnevia

import android.app.Activity
import android.os.Looper
import com.google.gson.JsonParser
import com.solnevia.flutter_xmly.FlutterXmlyPlugin
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl.PlayMode
import io.flutter.embedding.engine.FlutterEngine
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class FlutterXmlyPluginTest {
    private lateinit var engine: FlutterEngine
    /**
     * A getter, so each read fetches the manager for the application; tests read its play mode and
     * position.
     */
    private val player get() = XmPlayerManager.getInstance(RuntimeEnvironment.getApplication())

    @Before
    fun setUp() {
        // Every data source gets a 180000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(180_000, 0) }
        engine = FlutterEngine(Robolectric.buildActivity(Activity::class.java).setup().get())
        engine.addPlugin(FlutterXmlyPlugin())
        call("flutter_xmly", "register", mapOf("xmAppId" to "app", "packId" to "pack", "xmSecret" to "secret"))
        call("flutter_xmly", "initPlay")
    }

    @After
    fun tearDown() {
        call("flutter_xmly", "release")
    }

    private fun call(channel: String, method: String, args: Any? = null) =
        engine.invoke(channel, method, args).also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * Catalogue replies hold JSON text under result on success, or code and message on error, so
     * the value is read as a map.
     */
    private fun reply(method: String, args: Map<String, String>?) = call("flutter_xmly", method, args).value as Map<*, *>

    private fun albums(r: Map<*, *>) = JsonParser.parseString(r["result"] as String).asJsonObject["albums"].asJsonArray

    /**
     * Asks for one page of album 1001 at three tracks a page; all arguments travel as Strings.
     */
    private fun request(page: Int) =
        call("flutter_xmly_play", "request", mapOf("album_id" to "1001", "count" to "3", "page" to "$page")).value as Map<*, *>

    private fun play(index: Int) = call("flutter_xmly_play", "loadTracks", mapOf("index" to index))

    /**
     * Lists the index of each start event in order, to check that a play starts once and at the
     * wanted track.
     */
    private fun starts() = engine.events.filter { it.call.method == "start" }.map { (it.call.arguments as Map<*, *>)["index"] }

    @Test
    fun catalogue() {
        assertEquals(8, JsonParser.parseString(reply("categoriesList", null)["result"] as String).asJsonArray.size())
        val page2 = albums(reply("albumsList", mapOf("category_id" to "4", "page" to "2")))
        assertEquals("睡前故事21", page2[0].asJsonObject["album_title"].asString)
        assertEquals("评书三国", albums(reply("searchAlbums", mapOf("q" to "三国")))[0].asJsonObject["album_title"].asString)
    }

    @Test
    fun catalogueErrorRepliesCode0() {
        // An unknown category still replies with a value, code 0 and a message, rather than an
        // error status.
        assertEquals(mapOf("code" to 0, "message" to "分类不存在: 99"), reply("albumsList", mapOf("category_id" to "99")))
    }

    @Test
    fun requestAppendsPage() {
        val page = request(1)
        assertEquals(3, JsonParser.parseString(page["result"] as String).asJsonArray.size())
        // Page 2 is appended to page 1's three tracks, so indices 3 to 5 are page 2; starting
        // index 5 shows both pages are in one list.
        request(2)
        play(5) // only on page 2
        assertEquals(listOf(5), starts())
    }

    @Test
    fun loadTracksPlaysIndex() {
        request(1)
        play(2)
        assertEquals(listOf(2), starts())
        assertEquals(true, call("flutter_xmly_play", "isPlaying").value)
    }

    @Test
    fun loopChangeToggles() {
        // Two calls switch to single loop and then back to list loop.
        call("flutter_xmly_play", "loopChange")
        assertEquals(PlayMode.PLAY_MODEL_SINGLE_LOOP, player.playMode)
        call("flutter_xmly_play", "loopChange")
        assertEquals(PlayMode.PLAY_MODEL_LIST_LOOP, player.playMode)
    }

    @Test
    fun seekTruncatesToSeconds() {
        request(1)
        play(0)
        // Pausing first keeps the position from moving on while the looper is drained.
        call("flutter_xmly_play", "pause")
        call("flutter_xmly_play", "seek", mapOf("progress" to 12.7))
        // 12.7 s becomes 12000 ms: the fraction is dropped before the seek.
        assertEquals(12000, player.playCurrPositon)
    }

    @Test
    fun registerInitPlayAndReleaseReply() {
        val register = call("flutter_xmly", "register", mapOf("xmAppId" to "app", "packId" to "pack", "xmSecret" to "secret"))
        val release = call("flutter_xmly", "release")
        // register, release and initPlay each reply success, even when repeated after setUp.
        assertEquals(listOf("success", "success", "success"), listOf(register, release, call("flutter_xmly", "initPlay")).map { it.status })
    }

    @Test
    fun releaseThenInitPlaySendsEventsOnce() {
        call("flutter_xmly", "release")
        call("flutter_xmly", "initPlay")
        request(1)
        play(0)
        // After release and a second initPlay, one play sends exactly one start, so repeating
        // initPlay must not double the events.
        assertEquals(listOf(0), starts())
    }

    @Test
    fun releaseEmptiesList() {
        request(1)
        play(0)
        call("flutter_xmly", "release")
        // release stops playback and empties the track list, so play(0) afterwards sends no new
        // start; the one start seen is from before the release.
        assertEquals(false, call("flutter_xmly_play", "isPlaying").value)
        play(0)
        assertEquals(listOf(0), starts())
    }
}
