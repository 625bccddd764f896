/*
 * Tests the module, unit and unit-detail screens reached through startActivityByKeyCode, covering
 * columns and child modules, the learning history kept in YBStorage.audioHistory, unit switching
 * from the video menu sheet, and routes that must start nothing. openModule1 routes "module?id=1"
 * from a web host and returns the module screen once its list has loaded. History values join a
 * title, a unit id and a number with "||||", keyed by the special id from the route.
 */
package com.garvador.school_youban.routes

import android.view.View
import android.widget.TextView
import android.widget.VideoView
import com.garvador.school_youban.R
import com.garvador.school_youban.main.YBNormalWebActivity
import com.garvador.school_youban.main.home.YBModuleActivity
import com.garvador.school_youban.main.home.YBModuleUnitActivity
import com.garvador.school_youban.main.home.YBModuleUnitDetailActivity
import com.garvador.school_youban.main.home.YBModuleUnitDetailAudioActivity
import com.garvador.school_youban.utils.YBStorage
import com.garvador.school_youban.utils.startActivityByKeyCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer

class ModuleRoutesTest : RouteScreenTest() {

    private fun openModule1(): YBModuleActivity {
        val host = start<YBNormalWebActivity>()
        host.startActivityByKeyCode("module?id=1", null)
        val module = next(host) as YBModuleActivity
        waitFor { "微课视频" in module.texts() }
        return module
    }

    @Test
    fun moduleRouteListsColumnsAndAColumnOpensItsUnits() {
        val module = openModule1()
        assertTrue(module.texts().containsAll(listOf("同步课堂", "名师讲堂", "家长课堂", "家庭教育", "语文同步", "英语同步")))
        module.clickItem("微课视频")
        val unit = next(module) as YBModuleUnitActivity
        // The header count of 3 matches the three units checked next.
        waitFor { "全部内容（3）" in unit.texts() }
        assertTrue(unit.texts().containsAll(listOf("微课视频", "分数的意义", "认识钟表", "长度单位")))
    }

    @Test
    fun childModuleOpensItself() {
        val module = openModule1()
        module.clickItem("语文同步")
        // A child module opens another YBModuleActivity rather than a unit list.
        val child = next(module) as YBModuleActivity
        waitFor { "拼音入门" in child.texts() }
        assertTrue(child.texts().containsAll(listOf("语文同步", "一年级语文", "二年级语文", "看图写话")))
    }

    @Test
    fun audioUnitWritesTheHistoryRowThatReopensIt() {
        // The fixed 180000 ms duration is what appears as "03:00" below.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(180000, 0) }
        val host = start<YBNormalWebActivity>()
        host.startActivityByKeyCode("special?id=101", null)
        // The unit screen is built through a controller, so the test keeps c to pause and resume
        // it later.
        val c = Robolectric.buildActivity(YBModuleUnitActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        val unit = c.get()
        waitFor { "第二课 课堂笔记" in unit.texts() }
        unit.clickItem("第二课 课堂笔记")
        val audio = next(unit) as YBModuleUnitDetailAudioActivity
        waitFor { "03:00" in audio.texts() }
        // For route special?id=101 the key is "101" and the value is the unit's title, its id 1012
        // and 1, the number this audio unit writes.
        assertEquals("第二课 课堂笔记||||1012||||1", YBStorage.audioHistory["101"])

        // Resuming the unit screen must read the history again and show the continue row for the
        // unit just opened.
        c.pause().resume()
        waitFor { "继续学习：第二课 课堂笔记" in unit.texts() }
        unit.clickItem("继续学习：第二课 课堂笔记")
        val again = shadowOf(unit).nextStartedActivity
        assertEquals(YBModuleUnitDetailAudioActivity::class.java.name, again.component?.className)
        // The continue row reopens the audio screen with the stored unit id 1012 as TYPE.
        assertEquals("1012", again.getStringExtra("TYPE"))
    }

    @Test
    fun videoUnitPlaysInTheVideoViewAndTheMenuSwitchesUnit() {
        val host = start<YBNormalWebActivity>()
        host.startActivityByKeyCode("special?id=102", null)
        val unit = next(host)
        waitFor { "分数的意义" in unit.texts() }
        unit.clickItem("分数的意义")
        val video = next(unit) as YBModuleUnitDetailActivity
        val vv = shadowOf(video.findViewById<VideoView>(R.id.vv_video))
        waitFor { vv.videoPath != null }
        assertEquals("https://media.app.example/unit/1021.mp4", vv.videoPath)
        // The video unit writes 2 as the last field, where the audio unit wrote 1.
        assertEquals("分数的意义||||1021||||2", YBStorage.audioHistory["102"])
        video.findViewById<View>(R.id.iv_menu).performClick()
        // The menu opens a dialog, so its decor view is searched and clicked instead of the
        // activity.
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        waitFor { "认识钟表" in sheet.texts() }
        sheet.clickItem("认识钟表")
        waitFor { vv.videoPath.endsWith("1022.mp4") }
        assertEquals("认识钟表", video.findViewById<TextView>(R.id.tv_title).text.toString())
        // Switching units overwrites the same "102" entry with the new title and id 1022.
        assertEquals("认识钟表||||1022||||2", YBStorage.audioHistory["102"])
    }

    @Test
    fun unknownRouteAndUnmappedWxCodeStartNothing() {
        val host = start<YBNormalWebActivity>()
        // Clearing the log first means the WX_TAG checks only see calls made by this test.
        ShadowLog.clear()
        host.startActivityByKeyCode("nowhere?id=1", null)
        host.startActivityByKeyCode("wx0123456789abcdef", null)
        // Neither the unknown route nor the wx-prefixed code starts an activity.
        assertNull(shadowOf(host).nextStartedActivity)
        assertTrue(ShadowLog.getLogsForTag(WX_TAG).isEmpty())
        // a "gh_" code does reach the SDK's sendReq, so the check above can fail
        host.startActivityByKeyCode("gh_0123456789ab", null)
        assertTrue(ShadowLog.getLogsForTag(WX_TAG).isNotEmpty())
    }

    /**
     * Log tag used to tell whether a key code call reached the SDK.
     */
    private val WX_TAG = "MicroMsg.SDK.WXApiImplV10"
}
