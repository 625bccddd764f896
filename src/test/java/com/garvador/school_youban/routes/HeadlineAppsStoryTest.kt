/*
 * Tests screens reached through startActivityByKeyCode routes or direct extras, covering the
 * tag-filtered headline list, the app groups of a label, story modules and playback, and the share
 * sheet. Each test starts a host activity, triggers the route, takes the resulting activity with
 * next, waits for its list to load, and then checks that expected entries appear and that an entry
 * from another tag or module does not. ShadowMediaPlayer is given a fixed duration so the playback
 * screen's time label can be predicted.
 */
package com.garvador.school_youban.routes

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garvador.school_youban.R
import com.garvador.school_youban.main.YBNormalWebActivity
import com.garvador.school_youban.main.home.YBNormalAppsActivity
import com.garvador.school_youban.main.home.YBStoryHomeActivity
import com.garvador.school_youban.main.home.YBStoryPlayActivity
import com.garvador.school_youban.main.home.YBStorySubActivity
import com.garvador.school_youban.main.home.YBTouTiaoMainActivity
import com.garvador.school_youban.utils.shareFriend
import com.garvador.school_youban.utils.startActivityByKeyCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer

class HeadlineAppsStoryTest : RouteScreenTest() {

    @Test
    fun toutiaoWithATagListsItsHeadlinesAndOneOpensItsPage() {
        // The TAGS extra picks the headline column; the tag itself is expected among the screen's
        // texts.
        val list = start<YBTouTiaoMainActivity>(Intent().putExtra("TAGS", "升学资讯"))
        waitFor { "中考体育新规" in list.texts() }
        assertTrue(list.texts().containsAll(listOf("升学资讯", "小升初时间安排", "新学期升学政策解读")))
        // A headline from another column must be absent, which shows the list is filtered by the
        // tag.
        assertFalse("错题本的正确用法" in list.texts())
        list.clickItem("中考体育新规")
        val web = next(list) as YBNormalWebActivity
        // Follows each FrameLayout's first child down from fl_content until it reaches a WebView,
        // so wrapper layouts in between don't matter; first throws if none is found.
        val wv = web.findViewById<FrameLayout>(R.id.fl_content).let { fl ->
            generateSequence<View>(fl) { (it as? FrameLayout)?.getChildAt(0) }.first { it is WebView } as WebView
        }
        assertEquals("https://news.app.example/t/8.html", shadowOf(wv).lastLoadedUrl)
    }

    @Test
    fun homeModuleShowsTheGroupsOfItsLabel() {
        val host = start<YBNormalWebActivity>()
        host.startActivityByKeyCode("homeModule?homeMore", null)
        val apps = next(host) as YBNormalAppsActivity
        waitFor { "学习网站" in apps.texts() }
        assertTrue("更多工具" in apps.texts())
        // A group shown on the home feed must not appear, so only the groups of this route's label
        // are listed.
        assertFalse("学习工具" in apps.texts())
        // an app routes by its key code
        val rows = apps.findViewById<RecyclerView>(R.id.rcv_list).let { r -> (0 until r.childCount).map(r::getChildAt) }
        // The first app in the row labelled "学习网站" is tapped, and its key code must route to a web
        // page.
        rows.first { "学习网站" in it.texts() }.findViewById<RecyclerView>(R.id.rcv_apps).getChildAt(0).performClick()
        val web = shadowOf(apps).nextStartedActivity
        assertEquals("https://www.app.example/h5/index.html", web.getStringExtra(YBNormalWebActivity.URL))
    }

    @Test
    fun storyRouteListsTheStoryModulesAndOneOpensItsStories() {
        val host = start<YBNormalWebActivity>()
        host.startActivityByKeyCode("story", null)
        val home = next(host) as YBStoryHomeActivity
        waitFor { "寓言故事" in home.texts() }
        assertTrue(home.texts().containsAll(listOf("故事大全", "童话故事", "成语故事")))
        assertFalse("语文同步" in home.texts())
        home.clickItem("寓言故事")
        val sub = shadowOf(home).nextStartedActivity
        assertEquals(YBStorySubActivity::class.java.name, sub.component?.className)
        // The module's id arrives as the string "22" under INDEX, the same id the storyUnit route
        // below takes as moduleId.
        assertEquals("22", sub.getStringExtra("INDEX"))
    }

    @Test
    fun storyUnitListsTheModulesStoriesAndOnePlays() {
        // A 180000 ms duration is what the player later shows as "03:00".
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(180000, 0) }
        val host = start<YBNormalWebActivity>()
        host.startActivityByKeyCode("storyUnit?moduleId=22", null)
        val stories = next(host) as YBStorySubActivity
        waitFor { "狐狸和葡萄" in stories.texts() }
        assertTrue(stories.texts().containsAll(listOf("寓言故事", "龟兔赛跑")))
        // A story from another module must not be listed.
        assertFalse("小红帽" in stories.texts())
        stories.clickItem("狐狸和葡萄")
        val play = next(stories) as YBStoryPlayActivity
        waitFor { "03:00" in play.texts() }
        assertEquals("狐狸和葡萄", play.findViewById<TextView>(R.id.tv_title).text.toString())
        val icon = play.findViewById<ImageView>(R.id.iv_play).drawable
        // The pause icon shows that playback started on its own after the story was opened.
        assertEquals(R.drawable.icon_audio_pause, shadowOf(icon).createdFromResId)
    }

    @Test
    fun shareFriendShowsThePosterWithTheQrCodeOfItsLink() {
        val host = start<YBNormalWebActivity>()
        host.shareFriend(R.drawable.icon_share_home, "https://www.app.example/invite?u=2")
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing)
        val preview = sheet.findViewById<ImageView>(R.id.iv_preview).drawable
        assertEquals(R.drawable.icon_share_home, shadowOf(preview).createdFromResId)
        // qrText reads back the text encoded in the QR image, which must equal the link passed to
        // shareFriend.
        assertEquals("https://www.app.example/invite?u=2", qrText(sheet.findViewById(R.id.iv_qrcode)))
        // WeChat, then Moments, take the poster through the share stand-in; the sheet closes on its result
        sheet.findViewById<View>(R.id.tv_wx).performClick()
        waitFor { !sheet.isShowing }
        // show() reopens the same dialog so that its second share button can be tested.
        sheet.show(); sheet.findViewById<View>(R.id.tv_wx_c).performClick()
        waitFor { !sheet.isShowing }
    }
}
