package com.garvador.school_youban.main.tab_fragment

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.garvador.school_youban.R
import com.garvador.school_youban.YBServerTest
import com.garvador.school_youban.main.MainActivity
import com.garvador.school_youban.main.YBNormalWebActivity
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
    private val rcv get() = main.findViewById<RecyclerView>(R.id.rcv_home)
    private val adapter get() = rcv.adapter as YBHomeAdapter

    private fun feed(): YBHomeAdapter {
        loginAs(2)
        main = start()
        waitFor { adapter.data.isNotEmpty() }
        return adapter
    }

    @Test
    fun feedHoldsBannerAppsHeadlineAndTweets() {
        val rows = feed().data
        assertEquals(listOf(0, 1, 1, 2, 3, 3, 3, 3, 3), rows.map { it.type })
        assertEquals(listOf(1, 2), (rows[0].data as YBBannerListM).bannerList?.map { it.id })
        assertEquals(listOf("学习工具", "趣味故事"), rows.subList(1, 3).map { (it.data as YBHomeAppsM).name })
        assertEquals(listOf("学习方法", "升学资讯", "家庭教育"), (rows[3].data as YBTweetsM).tweetsColumnList?.map { it.columnName })
        assertEquals("如何养成预习的好习惯", (rows[4].data as YBTweetsContentM.Tweets).title)
    }

    @Test
    fun tappingTweetOpensItsPage() {
        feed()
        rcv.scrollToPosition(4)
        shadowOf(Looper.getMainLooper()).idle()
        rcv.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(YBNormalWebActivity::class.java.name, intent.component?.className)
        assertEquals("https://news.app.example/t/1.html", intent.getStringExtra(YBNormalWebActivity.URL))
    }

    @Test
    fun refreshReplacesTheFeed() {
        val first = feed().data[0]
        main.findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
        waitFor {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            adapter.data[0] !== first
        }
        assertEquals(listOf(0, 1, 1, 2, 3, 3, 3, 3, 3), adapter.data.map { it.type })
    }
}
