/*
 * Builds the home tab as one vertical list fed by four requests run in sequence: banners, apps,
 * the tweets header, then the tweet list. Each answer becomes rows tagged by an int type: 0
 * banners, 1 apps, 2 tweets header, 3 single tweets. The item click handler picks its action from
 * that type. initData and pull-to-refresh both start the same chain. mAdapter is lateinit, so the
 * chain's success callback relies on initView having run before it. A failure at any step skips
 * the later requests and goes to the error callback.
 */
package com.garvador.school_youban.main.tab_fragment

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garvador.school_youban.R
import com.garvador.school_youban.base.YBBaseFragment
import com.garvador.school_youban.config.Api
import com.garvador.school_youban.main.YBNormalWebActivity
import com.garvador.school_youban.main.home.YBTouTiaoMainActivity
import com.garvador.school_youban.main.tab_fragment.adapter.YBHomeAdapter
import com.garvador.school_youban.main.tab_fragment.model.YBBannerListM
import com.garvador.school_youban.main.tab_fragment.model.YBHomeAdapterEntity
import com.garvador.school_youban.main.tab_fragment.model.YBHomeAppsM
import com.garvador.school_youban.main.tab_fragment.model.YBTweetsContentM
import com.garvador.school_youban.main.tab_fragment.model.YBTweetsM
import com.garvador.school_youban.utils.showError
import com.garvador.school_youban.utils.startActivityByKeyCode
import com.garvador.school_youban.utils.YBStorage
import com.garvador.school_youban.utils.network.Network
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import kotlinx.android.synthetic.main.fragment_home.*
import org.jetbrains.anko.support.v4.startActivity

class YBHomeFragment : YBBaseFragment() {
    /**
     * The adapter is built on this list, so it is changed in place and never reassigned. Click
     * positions index straight into it.
     */
    private val dataList by lazy {
        mutableListOf<YBHomeAdapterEntity>()
    }
    private lateinit var mAdapter: YBHomeAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun initData() {
        super.initData()
        requestForBanner()
    }

    override fun initView() {
        super.initView()
        mAdapter = YBHomeAdapter(dataList)
        rcv_home.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        mAdapter.bindToRecyclerView(rcv_home)
        tv_nav_title.text = "有班学堂"
        iv_nav_back.visibility = View.GONE
        // Type 2 opens the headline screen. Type 3 opens the tweet's url in a web page. If a
        // type-3 row does not hold a Tweets, the cast gives null and a null url is passed.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val entity = dataList[position]
            when (entity.type) {
                0 -> {

                }
                1 -> {

                }
                2 -> startActivity<YBTouTiaoMainActivity>()
                3 -> {
                    val content = entity.data as? YBTweetsContentM.Tweets
                    startActivity<YBNormalWebActivity>("YBNormalWebActivity.URL" to content?.url)
                }
            }
        }
        //App点击
        mAdapter.setAppClickListener {
            // A missing app sends an empty key code instead of null.
            val code = it?.keyCode ?: ""
            (activity as? AppCompatActivity)?.startActivityByKeyCode(code, it?.appKey)
        }
        //Tag点击
        mAdapter.setTagClickListener {
            startActivity<YBTouTiaoMainActivity>("TAGS" to it)
        }

        //轮播图点击
        mAdapter.setBannerClickListener {
            (activity as? AppCompatActivity)?.startActivityByKeyCode(it, it)
        }
        // Only pull-to-refresh is enabled, and the list has no paging.
        refresh_layout.setEnableLoadMore(false)
        refresh_layout.setOnRefreshListener {
            requestForBanner()
        }
    }
    /**
     * 请求
     */
    private fun requestForBanner(){
        showLoading()
        // The rows are collected apart and replace the feed only when all four answers arrived,
        // so a refresh neither doubles the rows nor changes the list under the shown one.
        val rows = mutableListOf<YBHomeAdapterEntity>()
        Network.get(Api.getBannerList, mapOf(
            "partenCode" to Api.partenCode
        ), YBBannerListM::class.java)
            .flatMap{
                // The banner row is added only when the answer has banners. The whole result is
                // stored in YBStorage before its bannerList is narrowed to configAdvertLocation 0.
                // The row is still added if that filter leaves the list empty.
                if (!it.checkResult?.resultObject?.bannerList.isNullOrEmpty()){
                    YBStorage.banners = it.checkResult?.resultObject
                    it.checkResult?.resultObject?.bannerList = it.checkResult?.resultObject?.bannerList?.filter { banner ->
                        banner.configAdvertLocation == 0
                    }
                    rows.add(YBHomeAdapterEntity(0, it.checkResult?.resultObject))
                }

                return@flatMap Network.getList(Api.getAppsMsg, mapOf(
                    "partenCode" to Api.partenCode,
                    "locationLabel" to "index00"
                ), YBHomeAppsM::class.java)
            }
            .flatMap{
                // Each app whose isShow is "Y" adds one row. A null app list adds none, and the
                // chain still goes on to the tweets request.
                it.checkResult?.resultObject?.forEach { app ->
                    if (app.isShow == "Y"){
                        rows.add(YBHomeAdapterEntity(1, app))
                    }
                }

                return@flatMap Network.get(Api.getTweets, mapOf(
                        "partenCode" to Api.partenCode,
                    "locationLabel" to "index",
                    "tweetsKey" to "toutiao"
                    ), YBTweetsM::class.java
                )
            }
            .flatMap{
                // The header row is added whenever resultObject is present, even with no columns
                // in it.
                it.checkResult?.resultObject?.let { content -> rows.add(YBHomeAdapterEntity(2, content)) }
                // The page size comes from the first column whose isShow is "Y", or 20 when there
                // is no such column or its sizeCount is null. For example, columns [N with 5, Y
                // with 10] ask for 10.
                val sizeCount = it.checkResult?.resultObject?.tweetsColumnList?.firstOrNull { column ->
                    column.isShow == "Y"
                }?.sizeCount ?: 20
                return@flatMap Network.get(Api.getTweetsList, mapOf(
                    "tweetsType2" to "",
                    "sizeCount" to sizeCount,
                    "tweetsKey" to "toutiao"
                ), YBTweetsContentM::class.java
                )
            }
            .bindToLifecycle(this)
            .subscribe({
                dismissLoading()
                it.checkResult?.resultObject?.tweetsList?.forEach { tweets->
                    rows.add(YBHomeAdapterEntity(3, tweets))
                }
                // The list is replaced only here, on success. The error path keeps the old rows
                // and just ends the refresh.
                dataList.clear()
                dataList.addAll(rows)
                mAdapter.notifyDataSetChanged()
                refresh_layout.finishRefresh()
            }, {
                // Loading and the refresh indicator are closed on both paths, so a failed request
                // does not leave the spinner running.
                dismissLoading()
                showError(it.localizedMessage)
                refresh_layout.finishRefresh()
            })
    }
}
