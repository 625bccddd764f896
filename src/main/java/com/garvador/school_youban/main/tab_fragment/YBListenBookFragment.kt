/*
 * Shows a tabbed pager of album lists, one page per audio category fetched through the Ximalaya
 * open SDK's CommonRequest. initView styles the tab strip and attaches a FragmentPagerAdapter
 * backed by categoryList, which starts empty. initData then requests every category, keeps those
 * whose names appear in titles, in titles order, and notifies the adapter so tabs and pages
 * appear. Page fragments are created lazily and cached by position in fragmentMap. initView must
 * run before initData, because the request callback uses mAdapter.
 */
package com.garvador.school_youban.main.tab_fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter

import com.blankj.utilcode.util.ColorUtils
import com.garvador.school_youban.R
import com.garvador.school_youban.base.YBBaseFragment
import com.garvador.school_youban.main.listen.YBAlbumListFragment
import com.garvador.school_youban.utils.shareFriend
import com.garvador.school_youban.utils.showError
import com.garvador.school_youban.utils.YBStorage
import com.qmuiteam.qmui.widget.QMUITabSegment
import com.qmuiteam.qmui.widget.QMUIViewPager
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack
import com.ximalaya.ting.android.opensdk.model.category.Category
import com.ximalaya.ting.android.opensdk.model.category.CategoryList

class YBListenBookFragment : YBBaseFragment() {

    private lateinit var mAdapter: FragmentPagerAdapter
    /**
     * Cache of page fragments keyed by position; each entry keeps the categoryId assigned when it
     * was first created.
     */
    private val fragmentMap = mutableMapOf<Int, YBAlbumListFragment>()
    /**
     * Filled only in requestForCategory; its size and order decide getCount, getPageTitle and
     * which categoryId each new page receives.
     */
    private val categoryList = arrayListOf<Category>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_listen_book
    }

    // Category names shown as tabs, in this order
    private val titles = listOf(
            "儿童",
            "英语",
            "诗歌",
            "历史",
            "人文",
            "教育培训",
            "国学书院",
            "公开课",
            "小语种")

    override fun initView() {
        super.initView()
        // Tabs are styled first, then initPages binds ts_title to vp_content.
        initTabs()
        initPages()

        view!!.findViewById<TextView>(R.id.tv_nav_title).apply { text = "听书FM" }
        view!!.findViewById<ImageView>(R.id.iv_nav_back).apply { visibility = View.GONE }
        view!!.findViewById<ImageView>(R.id.iv_nav_right).apply { visibility = View.VISIBLE }
        view!!.findViewById<ImageView>(R.id.iv_nav_right).setOnClickListener {
            (activity as AppCompatActivity).shareFriend(
                    R.drawable.icon_share_listen,
                    "https://www.share-host.example/H5dist/indexapp.html?uid=${YBStorage.userId}&fxtype=3")
        }
    }

    override fun initData() {
        super.initData()
        requestForCategory()
    }

    private fun requestForCategory() {
        showLoading()
        // Cleared before each request so a repeated call starts from an empty list instead of
        // appending the same categories again.
        categoryList.clear()
        CommonRequest.getCategories(null, object : IDataCallBack<CategoryList> {

            override fun onSuccess(result: CategoryList?) {
                dismissLoading()
                // Walking titles rather than the response keeps tab order fixed. A title with no
                // matching category is skipped, and if several categories match, only the first is
                // kept. For example, if the response has no "英语", the list holds eight entries:
                // 儿童, then 诗歌, and so on.
                titles.forEach { title ->
                    result?.categories?.firstOrNull { it.categoryName == title }?.let {
                        categoryList.add(it)
                    }
                }
                // The adapter count changes here, from 0 to categoryList.size.
                mAdapter.notifyDataSetChanged()
            }

            override fun onError(code: Int, message: String?) {
                dismissLoading()
                showError(message)
            }
        })
    }

    private fun initPages() {
        // With this behavior, only the visible page is resumed; the other pages stop at STARTED.
        mAdapter = object : FragmentPagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

            override fun getItem(position: Int): Fragment {
                var fragment = fragmentMap[position]
                if (null == fragment) {
                    fragment = YBAlbumListFragment()
                    // Relies on position being below getCount, so categoryList[position] exists.
                    fragment.categoryId = categoryList[position].id.toString()
                    fragmentMap[position] = fragment
                }
                return fragment
            }

            override fun getCount(): Int {
                return categoryList.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return categoryList[position].categoryName
            }

        }

        view!!.findViewById<QMUIViewPager>(R.id.vp_content).adapter = mAdapter
        // setupWithViewPager builds one tab per adapter page, using getPageTitle for its text.
        view!!.findViewById<QMUITabSegment>(R.id.ts_title).setupWithViewPager(view!!.findViewById(R.id.vp_content))
    }

    private fun initTabs() {
        view!!.findViewById<QMUITabSegment>(R.id.ts_title).setDefaultNormalColor(ColorUtils.getColor(R.color.text_999))
        view!!.findViewById<QMUITabSegment>(R.id.ts_title).setDefaultSelectedColor(ColorUtils.getColor(R.color.text_333))
        view!!.findViewById<QMUITabSegment>(R.id.ts_title).setIndicatorDrawable(context!!.getDrawable(R.drawable.shape_indicator_blue))
        view!!.findViewById<QMUITabSegment>(R.id.ts_title).setHasIndicator(true)
        view!!.findViewById<QMUITabSegment>(R.id.ts_title).setIndicatorPosition(false)
        view!!.findViewById<QMUITabSegment>(R.id.ts_title).setIndicatorWidthAdjustContent(true)
        // Scrollable mode lets up to nine tabs scroll sideways instead of squeezing into the
        // width.
        view!!.findViewById<QMUITabSegment>(R.id.ts_title).mode = QMUITabSegment.MODE_SCROLLABLE
    }
}
