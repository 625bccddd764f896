/*
 * Drives the listen tab of MainActivity and the album player against the replacement server. Album
 * titles are read from the adapter's data, and paging is driven through SmartRefreshLayout's
 * autoLoadMore and autoRefresh. The player from YBApp is shared across activities, so tests check
 * it directly and reset it afterwards. settle moves the clock on two seconds between steps so
 * delayed work finishes.
 */
package com.garvador.school_youban.listen

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.garvador.school_youban.main.MainActivity
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.garvador.school_youban.R
import com.garvador.school_youban.YBServerTest
import com.garvador.school_youban.base.YBApp
import com.garvador.school_youban.main.listen.YBAlbumListFragment
import com.garvador.school_youban.main.listen.YBAlbumPlayActivity
import com.garvador.school_youban.main.tab_fragment.YBListenBookFragment
import com.qmuiteam.qmui.widget.QMUITabSegment
import com.qmuiteam.qmui.widget.QMUIViewPager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.ximalaya.ting.android.opensdk.model.album.Album
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl.PlayMode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

class YBListenTabTest : YBServerTest() {
    private lateinit var host: MainActivity

    /**
     * Every test starts on the listen tab as user 2, with 180000 ms tracks that need no
     * preparation.
     */
    @Before
    fun listenTab() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(180000, 0) }
        loginAs(2)
        host = start()
        host.findViewById<View>(R.id.ll_tab_2).performClick()
    }

    /**
     * The shared player outlives the activities, so it is reset to keep its state out of the next
     * test.
     */
    @After
    fun resetPlayer() = YBApp.getPlayer().resetPlayer()

    /**
     * A getter, so the pager is looked up again on each use.
     */
    private val pager get() = host.findViewById<QMUIViewPager>(R.id.vp_content)

    /** The album page of the first tab (儿童), once its first page of albums arrived. */
    private fun firstPage(): View {
        waitFor { (pager.adapter?.count ?: 0) > 0 }
        val page = (pager.adapter as FragmentPagerAdapter).getItem(0) as YBAlbumListFragment
        waitFor { albums(page.requireView()).isNotEmpty() }
        return page.requireView()
    }

    @Suppress("UNCHECKED_CAST")
    private fun albums(page: View) =
        (page.findViewById<RecyclerView>(R.id.rcv_album).adapter as BaseQuickAdapter<Album, *>).data.map { it.albumTitle }

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    @Test
    fun tabsFollowTitlesOrder() {
        waitFor { (pager.adapter?.count ?: 0) > 0 }
        val adapter = pager.adapter!!
        assertEquals(listOf("儿童", "英语", "历史", "人文", "教育培训", "国学书院", "小语种"),
            (0 until adapter.count).map { adapter.getPageTitle(it) })
        assertEquals(7, host.findViewById<QMUITabSegment>(R.id.ts_title).tabCount)
        assertEquals("2", ((adapter as FragmentPagerAdapter).getItem(1) as YBAlbumListFragment).categoryId)
        val listen = host.supportFragmentManager.fragments.single { it is YBListenBookFragment }
        waitFor { listen.childFragmentManager.fragments.any { it is YBAlbumListFragment } }
    }

    @Test
    fun searchShowsOnlyMatchingAlbums() {
        val page = firstPage()
        page.findViewById<EditText>(R.id.et_search).setText("童话")
        page.findViewById<View>(R.id.tv_search).performClick()
        waitFor { albums(page).isNotEmpty() }
        assertEquals((1..15).map { "童话森林$it" }, albums(page))
    }

    @Test
    fun loadMoreAppendsUntilShortPage() {
        val page = firstPage()
        val refresh = page.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        assertEquals(20, albums(page).size)
        for (size in listOf(40, 45)) {
            assertTrue(refresh.autoLoadMore())
            // Settling before and after the wait lets each load finish before the next starts.
            settle()
            waitFor { albums(page).size == size }
            settle()
        }
        assertEquals("儿歌精选5", albums(page).last())
        assertFalse(refresh.autoLoadMore())
    }

    /** The player of the first album, once it plays. */
    private fun openPlayer(): YBAlbumPlayActivity {
        val page = firstPage()
        waitFor { page.findViewById<RecyclerView>(R.id.rcv_album).childCount > 0 }
        page.findViewById<RecyclerView>(R.id.rcv_album).getChildAt(0).performClick()
        val play = next(host) as YBAlbumPlayActivity
        waitFor { YBApp.getPlayer().isPlaying }
        return play
    }

    @Test
    fun refreshAfterLoadMoreStartsAtPageOne() {
        // After a load-more, refresh must start from page one, giving back exactly the first 20
        // albums instead of appending.
        val page = firstPage()
        val refresh = page.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        assertTrue(refresh.autoLoadMore())
        settle()
        waitFor { albums(page).size == 40 }
        settle()
        val first = albums(page).take(20)
        assertTrue(refresh.autoRefresh())
        settle()
        waitFor { albums(page).size == 20 }
        assertEquals(first, albums(page))
    }

    @Test
    fun playPauseLoopAndSeekDriveThePlayer() {
        val play = openPlayer()
        val player = YBApp.getPlayer()
        fun icon(id: Int) = shadowOf(play.findViewById<ImageView>(id).drawable).createdFromResId
        play.findViewById<View>(R.id.iv_play).performClick()
        assertEquals(false to R.drawable.icon_album_play, player.isPlaying to icon(R.id.iv_play))
        play.findViewById<View>(R.id.iv_play).performClick()
        assertEquals(true to R.drawable.icon_album_pause, player.isPlaying to icon(R.id.iv_play))

        play.findViewById<View>(R.id.iv_circle).performClick()
        assertEquals(PlayMode.PLAY_MODEL_SINGLE_LOOP to R.drawable.icon_album_danqu, player.playMode to icon(R.id.iv_circle))
        play.findViewById<View>(R.id.iv_circle).performClick()
        assertEquals(PlayMode.PLAY_MODEL_LIST_LOOP to R.drawable.icon_album_xunhuan, player.playMode to icon(R.id.iv_circle))

        settle()
        // Progress is in milliseconds of the 180000 ms track; dragging to 60000 must seek there,
        // allowing up to a second of play before the check.
        val bar = play.findViewById<SeekBar>(R.id.seekBar)
        val drag = shadowOf(bar).onSeekBarChangeListener
        drag.onStartTrackingTouch(bar)
        bar.progress = 60000
        drag.onStopTrackingTouch(bar)
        waitFor { player.playCurrPositon in 60000..61000 }
    }

    @Test
    fun dialogPlaysTappedTrackAndNextWraps() {
        val play = openPlayer()
        val player = YBApp.getPlayer()
        assertEquals("睡前故事1", play.findViewById<TextView>(R.id.tv_title).text)
        assertEquals(20, play.trackList.size)
        assertEquals(0, player.currentIndex)

        play.findViewById<View>(R.id.iv_menu).performClick()
        val rows = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rcv_words)
        // Row 19 is scrolled into view so it is bound; tapping it plays index 19, and next from
        // that last track wraps to 0.
        rows.scrollToPosition(19)
        waitFor { rows.findViewHolderForAdapterPosition(19) != null }
        val row = rows.findViewHolderForAdapterPosition(19)!!.itemView
        assertEquals(play.trackList[19].trackTitle, row.findViewById<TextView>(R.id.tv_name).text)
        row.performClick()
        waitFor { player.currentIndex == 19 && player.isPlaying }

        play.findViewById<View>(R.id.iv_next).performClick()
        assertEquals(0, player.currentIndex)
        waitFor { player.isPlaying }
    }
}
