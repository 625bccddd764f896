/*
 * Shows a paged, searchable list of albums fetched through CommonRequest, filtered by categoryId,
 * and opens a play screen for a tapped album. Every fetch goes through requestForAlbumList. It
 * uses the search endpoint when searchText is set and the category endpoint otherwise, appends the
 * results to dataList, and ends the refresh layout's refresh and load-more states. dataList is the
 * adapter's own backing list, so each change to it is followed by notifyDataSetChanged. Refresh
 * and search clear the list first, so the page that gets requested goes back to 1.
 */
package com.garvador.school_youban.main.listen

import android.graphics.Color
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.GsonUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garvador.school_youban.R
import com.garvador.school_youban.base.YBBasePageFragment
import com.garvador.school_youban.utils.showError
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack
import com.ximalaya.ting.android.opensdk.model.album.Album
import com.ximalaya.ting.android.opensdk.model.album.AlbumList
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import kotlinx.android.synthetic.main.fragment_album_list.*
import org.jetbrains.anko.support.v4.dip
import org.jetbrains.anko.support.v4.startActivity

class YBAlbumListFragment : YBBasePageFragment() {

    private lateinit var mAdapter: BaseQuickAdapter<Album, BaseViewHolder>
    /**
     * Handed by reference to the adapter, and its size also decides which page is requested next.
     */
    private val dataList: MutableList<Album> = mutableListOf()
    /**
     * An empty value means category listing. Only the search button changes it, so pull-to-refresh
     * keeps the current query.
     */
    private var searchText: String = ""
    /**
     * Page size sent with each request, and the threshold used to detect the last page.
     */
    private val count: Int = 20;
    /**
     * Read on every request, including the first one from initData, and sent as category_id even
     * when null.
     */
    var categoryId: String? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_album_list;
    }

    override fun initView() {
        super.initView()
        // Clearing before the request makes currentPage 0, so page 1 is fetched again.
        refresh_layout.setOnRefreshListener {
            dataList.clear()
            mAdapter.notifyDataSetChanged()
            requestForAlbumList(false);
        }
        // Keeps the loaded items, so with 40 albums loaded the request asks for page 40 / 20 + 1 =
        // 3.
        refresh_layout.setOnLoadMoreListener {
            requestForAlbumList(false);
        }
        // A blank field trims to empty text, which switches back to the unfiltered category
        // listing.
        tv_search.setOnClickListener {
            dataList.clear()
            mAdapter.notifyDataSetChanged()
            searchText = et_search.text.toString().trim();
            requestForAlbumList(true)
        }
        // The adapter wraps dataList itself, and item may be null, so its fields are read with
        // safe calls.
        mAdapter = object : BaseQuickAdapter<Album, BaseViewHolder>(R.layout.item_album_list, dataList) {
            override fun convert(helper: BaseViewHolder, item: Album?) {
                val imageIv = helper.setText(R.id.tv_title, item?.albumTitle)
                    .setText(R.id.tv_content, item?.albumIntro).getView<ImageView>(R.id.iv_head)
                Glide.with(imageIv).load(item?.coverUrlMiddle).into(imageIv)
            }
        }
        rcv_album.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mAdapter.bindToRecyclerView(rcv_album)
        mAdapter.setEmptyView(R.layout.item_no_data, rcv_album)
        // The play screen receives the album as JSON under the "ALBUM" key.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            startActivity<YBAlbumPlayActivity>("ALBUM" to GsonUtils.toJson(dataList[position]))
        }


        rcv_album.addItemDecoration(
            HorizontalDividerItemDecoration.Builder(context)
                .margin(dip(1))
                .color(Color.parseColor("#dcdcdc"))
                .build()
        )

    }

    override fun initData() {
        super.initData()
        requestForAlbumList(true)
    }


    private fun requestForAlbumList(isShow: Boolean) {
        // Only the first load and search show the loading dialog; refresh and load-more rely on
        // the layout's own indicator.
        if (isShow) showLoading()
        // Next page is derived from how many items are already loaded
        val currentPage = dataList.count() / count
        val map = mutableMapOf(
            "category_id" to categoryId,
            "calc_dimension" to "3",
            "page" to (currentPage + 1).toString(),
            "count" to count.toString()
        )
        if (searchText.isNotEmpty()) {
            map["q"] = searchText
            CommonRequest.getSearchedAlbums(map, object : IDataCallBack<SearchAlbumList?> {
                override fun onSuccess(album: SearchAlbumList?) {
                    if (isShow) dismissLoading()
                    // A null response appends nothing and is then handled as a short, final page.
                    dataList.addAll(album?.albums ?: emptyList<Album>())
                    refresh_layout.finishRefresh()
                    // A short (or empty) page is the last one.
                    if ((album?.albums?.size ?: 0) >= count) {
                        refresh_layout.finishLoadMore()
                    } else {
                        refresh_layout.finishLoadMoreWithNoMoreData()
                    }
                    mAdapter.notifyDataSetChanged()
                }

                // The list is left as it was, and finishLoadMore(false) reports a failed load
                // rather than marking the end of the data.
                override fun onError(code: Int, message: String?) {
                    if (isShow) dismissLoading()
                    showError(message)
                    refresh_layout.finishRefresh()
                    refresh_layout.finishLoadMore(false)
                    mAdapter.notifyDataSetChanged()
                }
            })
        } else {
            // Same result handling as the search branch, but without the q parameter.
            CommonRequest.getAlbumList(map, object : IDataCallBack<AlbumList> {
                override fun onSuccess(albumMList: AlbumList?) {
                    if (isShow) dismissLoading()
                    dataList.addAll(albumMList?.albums ?: emptyList<Album>())
                    refresh_layout.finishRefresh()
                    if ((albumMList?.albums?.size ?: 0) >= count) {
                        refresh_layout.finishLoadMore()
                    } else {
                        refresh_layout.finishLoadMoreWithNoMoreData()
                    }
                    mAdapter.notifyDataSetChanged()
                }

                override fun onError(code: Int, message: String?) {
                    if (isShow) dismissLoading()
                    showError(message)
                    refresh_layout.finishRefresh()
                    refresh_layout.finishLoadMore(false)
                    mAdapter.notifyDataSetChanged()
                }
            })
        }

    }

}
