/*
 * Hosts a tabbed pager of four YBMyActFragment pages that list the user's activities by status.
 * initTabs styles the tab segment first, and initPages then attaches an adapter and links the tabs
 * to the pager. The adapter creates each page's fragment lazily, caches it by position and derives
 * its status filter from that position.
 */
package com.garvador.school_youban.main.mine

import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter

import com.blankj.utilcode.util.ColorUtils
import com.garvador.school_youban.R
import com.garvador.school_youban.base.YBBaseActivity
import com.garvador.school_youban.main.mine.fragment.YBMyActFragment
import com.qmuiteam.qmui.widget.QMUITabSegment
import com.qmuiteam.qmui.widget.QMUIViewPager

class YBMyActPageActivity : YBBaseActivity() {
    /**
     * Caches fragments by page position, so getItem returns the same instance for a position on
     * every call during this activity's life.
     */
    private val fragmentMap: MutableMap<Int, YBMyActFragment> = mutableMapOf()
    /**
     * The array's order sets the page count, the tab titles and each page's status value.
     */
    private val titles = arrayOf("全部", "进行中", "已完成", "已失效")

    override fun getLayoutId(): Int {
        return R.layout.activity_my_act_page
    }

    override fun initView() {
        super.initView()
        findViewById<ImageView>(R.id.iv_nav_back).setOnClickListener {
            finish()
        }
        val txt: TextView = findViewById(R.id.tv_nav_title)
        txt.text = "我的活动"

        // The tabs are styled before initPages calls setupWithViewPager, which builds the tabs
        // from the adapter.
        initTabs()
        initPages()
    }

    private fun initPages() {
        (object :
            FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                return fragmentMap.getOrPut(position) {
                    val f = YBMyActFragment()
                    // The first tab gets an empty status; any other position uses its index, so
                    // position 2 gets "2".
                    f.status = if (position == 0) "" else position.toString()
                    return@getOrPut f
                }
            }

            override fun getCount(): Int {
                return titles.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }
        }).let {
            findViewById<QMUIViewPager>(R.id.vp_act).adapter = it
            // The tab segment takes its labels from getPageTitle and stays in sync with the
            // pager's current page.
            findViewById<QMUITabSegment>(R.id.ts_title)
                .setupWithViewPager(findViewById<QMUIViewPager>(R.id.vp_act))
        }
    }

    private fun initTabs() {
        findViewById<QMUITabSegment>(R.id.ts_title)
            .setDefaultNormalColor(ColorUtils.getColor(R.color.text_999))
        findViewById<QMUITabSegment>(R.id.ts_title)
            .setDefaultSelectedColor(ColorUtils.getColor(R.color.text_333))
        findViewById<QMUITabSegment>(R.id.ts_title).setIndicatorDrawable(
            getDrawable(R.drawable.shape_indicator_blue))
        findViewById<QMUITabSegment>(R.id.ts_title).setHasIndicator(true)
        findViewById<QMUITabSegment>(R.id.ts_title).setIndicatorPosition(false)
        findViewById<QMUITabSegment>(R.id.ts_title).setIndicatorWidthAdjustContent(true)
    }
}
