/*
 * Renders the home feed from YBHomeAdapterEntity rows. The item type picks the layout and the
 * runtime class of the row's data picks the binding. Banners and headline columns each get a
 * nested horizontal adapter built afresh on every bind, while app groups go through bindAppGroup.
 * Banner and tag clicks read their lambda at click time. appClick, however, is passed as a value
 * at bind time, so a listener set later reaches app groups only on their next bind.
 */
package com.garvador.school_youban.main.tab_fragment.adapter

import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garvador.school_youban.R
import com.garvador.school_youban.config.Api
import com.garvador.school_youban.main.home.bindAppGroup
import com.garvador.school_youban.main.tab_fragment.model.YBBannerListM
import com.garvador.school_youban.main.tab_fragment.model.YBHomeAdapterEntity
import com.garvador.school_youban.main.tab_fragment.model.YBHomeAppsM
import com.garvador.school_youban.main.tab_fragment.model.YBTweetsContentM
import com.garvador.school_youban.main.tab_fragment.model.YBTweetsM
import com.garvador.school_youban.utils.loadImageUrl

/**
 * 首页列表：0 轮播图，1 应用分组，2 头条栏目，3 头条文章
 */
class YBHomeAdapter(data: MutableList<YBHomeAdapterEntity>) : BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>(data) {
    /**
     * Each listener starts as a no-op, so clicks before a setter is called are ignored.
     */
    private var appClick: (YBHomeAppsM.App?) -> Unit = {}
    private var tagClick: (String?) -> Unit = {}
    private var bannerClick: (String) -> Unit = {}

    init {
        addItemType(0, R.layout.item_home_banner)
        addItemType(1, R.layout.item_home_apps)
        addItemType(2, R.layout.item_home_headline)
        addItemType(3, R.layout.item_home_tweet)
    }

    fun setAppClickListener(l: (YBHomeAppsM.App?) -> Unit) {
        appClick = l
    }

    fun setTagClickListener(l: (String?) -> Unit) {
        tagClick = l
    }

    fun setBannerClickListener(l: (String) -> Unit) {
        bannerClick = l
    }

    override fun convert(helper: BaseViewHolder, item: YBHomeAdapterEntity) {
        // Data of any class not matched below leaves the row unbound.
        when (val data = item.data) {
            is YBBannerListM -> convertBanner(helper.getView(R.id.rcv_banner), data.bannerList.orEmpty())
            is YBHomeAppsM -> bindAppGroup(helper, data, appClick)
            is YBTweetsM -> {
                // Falls back to 有班头条 when the group has no title.
                helper.setText(R.id.tv_title, data.title ?: "有班头条")
                val rcvTags = helper.getView<RecyclerView>(R.id.rcv_tags)
                // A new layout manager and adapter are set on every bind, replacing whatever a
                // recycled holder carried.
                rcvTags.layoutManager = LinearLayoutManager(rcvTags.context, RecyclerView.HORIZONTAL, false)
                // Only columns whose isShow is exactly "Y" appear. Click positions index this
                // filtered list, so position i maps to the i-th shown column.
                val columns = data.tweetsColumnList.orEmpty().filter { it.isShow == "Y" }
                object : BaseQuickAdapter<YBTweetsM.Column, BaseViewHolder>(R.layout.item_home_tag, columns) {
                    override fun convert(helper: BaseViewHolder, column: YBTweetsM.Column?) {
                        helper.setText(R.id.tv_tag, column?.columnName)
                    }
                }.apply {
                    setOnItemClickListener { _, _, i -> tagClick(columns[i].columnName) }
                    bindToRecyclerView(rcvTags)
                }
            }
            is YBTweetsContentM.Tweets -> {
                helper.setText(R.id.tv_title, data.title)
                helper.getView<ImageView>(R.id.iv_pic).loadImageUrl(Api.imageUrl(data.imgPath))
            }
        }
    }

    private fun convertBanner(rcvBanner: RecyclerView, banners: List<YBBannerListM.Banner>) {
        // A RecyclerView holds one OnFlingListener, and attaching a new PagerSnapHelper to one
        // that already has a listener throws; the check keeps a rebound banner row from attaching
        // a second helper.
        if (rcvBanner.onFlingListener == null) PagerSnapHelper().attachToRecyclerView(rcvBanner)
        rcvBanner.layoutManager = LinearLayoutManager(rcvBanner.context, RecyclerView.HORIZONTAL, false)
        object : BaseQuickAdapter<YBBannerListM.Banner, BaseViewHolder>(R.layout.item_home_banner_image, banners) {
            override fun convert(helper: BaseViewHolder, banner: YBBannerListM.Banner?) {
                helper.getView<ImageView>(R.id.iv_banner).loadImageUrl(Api.imageUrl(banner?.imgPath))
            }
        }.apply {
            // A banner without keyCode reports an empty string, since bannerClick takes a non-null
            // String.
            setOnItemClickListener { _, _, i -> bannerClick(banners[i].keyCode ?: "") }
            bindToRecyclerView(rcvBanner)
        }
    }
}
