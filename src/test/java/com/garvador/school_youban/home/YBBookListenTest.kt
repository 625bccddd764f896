/*
 * Covers the book screens reached by key-code routes: the version list, the lesson list, play
 * controls and the app grid on the play page. route builds a bare activity only to call
 * startActivityByKeyCode, then starts whatever it asked for. Playback needs ShadowMediaPlayer's
 * media info, set before each test. playing finds the current lesson as the one row whose name is
 * drawn in the button blue.
 */
package com.garvador.school_youban.home

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.media.MediaPlayer
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ColorUtils
import com.garvador.school_youban.R
import com.garvador.school_youban.YBServerTest
import com.garvador.school_youban.main.home.YBBookPlayActivity
import com.garvador.school_youban.main.home.YBBookVersionActivity
import com.garvador.school_youban.main.home.YBModuleActivity
import com.garvador.school_youban.utils.startActivityByKeyCode
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

/** A tall screen, so the lesson list keeps room beside the app list. */
@Config(qualifiers = "h800dp")
class YBBookListenTest : YBServerTest() {
    @Before
    fun media() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(180000, 0) }

    private fun route(keyCode: String): Activity {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.startActivityByKeyCode(keyCode, "")
        return next(host)
    }

    private fun Activity.list(id: Int) = findViewById<RecyclerView>(id)

    /** Taps the volume at [index] of a book screen and waits for its lessons. */
    private fun openVolume(screen: Activity, index: Int): YBBookPlayActivity {
        waitFor { screen.list(R.id.rcv_right).childCount > index }
        screen.list(R.id.rcv_right).getChildAt(index).performClick()
        val play = next(screen) as YBBookPlayActivity
        waitFor { play.list(R.id.rcv_lessons).childCount > 0 }
        return play
    }

    /**
     * Grade 1, 上册 with an empty version; ready once both the lesson list and the app list have
     * rows.
     */
    private fun chineseBook() = start<YBBookPlayActivity>(
        Intent().putExtra("VERSION", "").putExtra("GRADE", "1").putExtra("LEVEL", "上册")
    ).also { a -> waitFor { a.list(R.id.rcv_lessons).childCount > 0 && a.list(R.id.rcv_apps).childCount > 0 } }

    /** The lesson row drawn as the current one. */
    private fun playing(play: Activity): String {
        // A 50 ms step lets the list rebind after the current lesson changes; single fails if no
        // row, or more than one, is blue.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        val blue = ColorUtils.getColor(R.color.qmui_btn_blue_text)
        val rows = play.list(R.id.rcv_lessons)
        return (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.tv_name) }
            .single { it.currentTextColor == blue }.text.toString()
    }

    @Test
    fun englishBookListsVersionsAndPlaysEnglishLessons() {
        // The english route lands on the version screen; the right list shows the first version's
        // volumes, and volume 1 opens with its first lesson current.
        val screen = route("book?type=2")
        assertEquals(YBBookVersionActivity::class.java, screen.javaClass)
        waitFor { screen.list(R.id.rcv_left).childCount > 0 }
        assertEquals(listOf("人教PEP版", "外研版"), screen.list(R.id.rcv_left).texts(R.id.tv_desc))
        assertEquals(listOf("三年级上册", "三年级下册"), screen.list(R.id.rcv_right).texts(R.id.tv_desc))

        val play = openVolume(screen, 1)
        assertEquals("三年级下册", play.findViewById<TextView>(R.id.tv_nav_title).text)
        assertEquals(listOf("Let's talk", "Let's learn", "Let's spell", "Story time"), play.list(R.id.rcv_lessons).texts(R.id.tv_name))
        assertEquals("Let's talk", playing(play))
    }

    @Test
    fun chineseTabVolumePlaysChineseLessons() {
        // The lesson list mixes unit headings with lessons; the current row is the first lesson
        // after the heading, not the heading.
        val play = openVolume(route("homeMerge?type=1"), 2)
        assertEquals("三年级上册", play.findViewById<TextView>(R.id.tv_nav_title).text)
        assertEquals(listOf("第一单元", "大青树下的小学", "花的学校", "第二单元", "铺满金色巴掌的水泥道", "秋天的雨"),
            play.list(R.id.rcv_lessons).texts(R.id.tv_name))
        assertEquals("大青树下的小学", playing(play))
    }

    @Test
    fun nextAfterLastLessonWrapsToFirst() {
        val play = chineseBook()
        // Row 5 is the last lesson here; next from it goes back to the first.
        play.list(R.id.rcv_lessons).getChildAt(5).performClick()
        assertEquals("日月水火", playing(play))
        play.findViewById<View>(R.id.iv_next).performClick()
        assertEquals("天地人", playing(play))
    }

    @Test
    fun failedTrackStopsAndLeavingReleasesThePlayer() {
        val players = mutableListOf<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
        // Every track fails 100 ms in and the detail route answers with an empty moduleList. After
        // a second the play button must show the play icon, and after destroy the one player
        // created must be in END.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(180000, 0).apply { scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0) } }
        server.route("getEnBookSubVersionDetail") { JsonObject().apply { add("moduleList", JsonArray()) } }
        val book = Robolectric.buildActivity(YBBookPlayActivity::class.java,
            Intent().putExtra("VERSION", "人教版PEP").putExtra("GRADE", "3").putExtra("LEVEL", "上册")).setup()
        waitFor { book.get().list(R.id.rcv_apps).childCount > 0 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(R.drawable.icon_audio_play, shadowOf(book.get().findViewById<ImageView>(R.id.iv_play).drawable).createdFromResId)
        book.pause().stop().destroy()
        assertEquals(ShadowMediaPlayer.State.END, players.single().state)
    }

    @Test
    fun appOnBookPageRoutesByKeyCode() {
        val play = chineseBook()
        // Each row of the outer app list holds its own grid; tapping the first of its two apps
        // routes by key code to YBModuleActivity with TYPE "1".
        val grid = play.list(R.id.rcv_apps).getChildAt(0).findViewById<RecyclerView>(R.id.rcv_apps)
        waitFor { grid.childCount == 2 }
        grid.getChildAt(0).performClick()
        val intent = shadowOf(play).nextStartedActivity
        assertEquals(YBModuleActivity::class.java.name, intent.component?.className)
        assertEquals("1", intent.getStringExtra("TYPE"))
    }
}
