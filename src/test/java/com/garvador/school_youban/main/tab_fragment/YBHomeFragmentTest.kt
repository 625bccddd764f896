/*
 * Tests the home tab's feed as held by YBHomeAdapter, covering row types and contents from the
 * test server, the activity each tap starts and the replacement of the feed on pull-to-refresh.
 * feed must run first in each test because it sets the lateinit main. It logs in user 2, starts
 * MainActivity and waits for the adapter to hold data. row scrolls to a position and idles so the
 * holder is bound, and assertStarted consumes one started intent per call.
 */
package com.garvador.school_youban.main.tab_fragment

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.garvador.school_youban.R
import com.garvador.school_youban.YBServerTest
import com.garvador.school_youban.main.MainActivity
import com.garvador.school_youban.main.YBNormalWebActivity
import com.garvador.school_youban.main.home.YBBookVersionActivity
import com.garvador.school_youban.main.home.YBModuleActivity
import com.garvador.school_youban.main.home.YBTouTiaoMainActivity
import com.garvador.school_youban.main.tab_fragment.adapter.YBHomeAdapter
import com.garvador.school_youban.main.tab_fragment.model.YBBannerListM
import com.garvador.school_youban.main.tab_fragment.model.YBHomeAppsM
import com.garvador.school_youban.main.tab_fragment.model.YBTweetsContentM
import com.garvador.school_youban.main.tab_fragment.model.YBTweetsM
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class YBHomeFragmentTest : YBServerTest() {
    private lateinit var main: MainActivity
    /**
     * These are getters, so every access looks the list and adapter up again on the current main.
     */
    private val rcv get() = main.findViewById<RecyclerView>(R.id.rcv_home)
    private val adapter get() = rcv.adapter as YBHomeAdapter

    private fun feed(): YBHomeAdapter {
        loginAs(2)
        main = start()
        waitFor { adapter.data.isNotEmpty() }
        return adapter
    }

    private fun row(i: Int): View {
        rcv.scrollToPosition(i)
        shadowOf(Looper.getMainLooper()).idle()
        // findViewHolderForAdapterPosition returns null for rows not laid out, which is why the
        // scroll and idle come first; the !! then fails the test if the row is still missing.
        return rcv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun assertStarted(cls: Class<*>, key: String, value: Any?) {
        // nextStartedActivity removes the intent it returns, so each call checks the next start in
        // click order.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(cls.name, intent.component?.className)
        // extras?.get returns null when the key is absent, so passing null asserts that the extra
        // was not set.
        assertEquals(value, intent.extras?.get(key))
    }

    @Test
    fun feedHoldsBannerAppsHeadlineAndTweets() {
        val rows = feed().data
        // Types map to positions as used below: 0 is the banner at row 0, the two 1s are app
        // groups at rows 1 and 2, 2 is the headline columns at row 3, and the five 3s are tweets
        // from row 4 on.
        assertEquals(listOf(0, 1, 1, 2, 3, 3, 3, 3, 3), rows.map { it.type })
        assertEquals(listOf(1, 2), (rows[0].data as YBBannerListM).bannerList?.map { it.id })
        assertEquals(listOf("学习工具", "趣味故事"), rows.subList(1, 3).map { (it.data as YBHomeAppsM).name })
        assertEquals(listOf("学习方法", "升学资讯", "家庭教育"), (rows[3].data as YBTweetsM).tweetsColumnList?.map { it.columnName })
        assertEquals("如何养成预习的好习惯", (rows[4].data as YBTweetsContentM.Tweets).title)
    }

    @Test
    fun tappingTweetOpensItsPage() {
        feed()
        row(4).performClick()
        assertStarted(YBNormalWebActivity::class.java, YBNormalWebActivity.URL, "https://news.app.example/t/1.html")
    }

    @Test
    fun bannerAppTagAndHeadlineTapsRoute() {
        feed()
        // The first banner has id 1, which arrives as the string extra "1".
        row(0).findViewById<RecyclerView>(R.id.rcv_banner).getChildAt(0).performClick()
        assertStarted(YBModuleActivity::class.java, "TYPE", "1")
        row(1).findViewById<RecyclerView>(R.id.rcv_apps).getChildAt(2).performClick()
        assertStarted(YBBookVersionActivity::class.java, "ISEN", true)
        // Tag index 1 is the second column from the list checked in
        // feedHoldsBannerAppsHeadlineAndTweets, so its name is passed as TAGS.
        row(3).findViewById<RecyclerView>(R.id.rcv_tags).getChildAt(1).performClick()
        assertStarted(YBTouTiaoMainActivity::class.java, "TAGS", "升学资讯")
        // Tapping the headline row itself, rather than a tag, opens the same screen with no TAGS
        // extra.
        row(3).performClick()
        assertStarted(YBTouTiaoMainActivity::class.java, "TAGS", null)
    }

    @Test
    fun refreshReplacesTheFeed() {
        // The old row 0 object is kept so the wait can use identity (!==), which detects
        // replacement even when the new data is equal.
        val first = feed().data[0]
        main.findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
        waitFor {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            adapter.data[0] !== first
        }
        // After the refresh the feed has the same nine-row shape as before.
        assertEquals(listOf(0, 1, 1, 2, 3, 3, 3, 3, 3), adapter.data.map { it.type })
    }
}
