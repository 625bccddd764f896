/*
 * Shows a two-pane picker: a left list of textbook versions and a right two-column grid of the
 * entries for the selected version, both loaded from the Chinese or the English endpoints
 * depending on tabBarType. initData first sends a chained request that fills the version list and
 * then the entries for its first version, and then binds both adapters to the mutable lists. The
 * network callbacks refill those lists and call notifyDataSetChanged. Tapping a version moves the
 * currentIndex highlight and reloads only the right grid. Tapping an entry opens
 * YBBookPlayActivity.
 */
package com.garvador.school_youban.main.home.fragment

import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ColorUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garvador.school_youban.R
import com.garvador.school_youban.base.YBBaseFragment
import com.garvador.school_youban.config.Api
import com.garvador.school_youban.main.home.YBBookPlayActivity
import com.garvador.school_youban.main.home.model.YBListenM
import com.garvador.school_youban.main.home.model.YBSubListenM
import com.garvador.school_youban.utils.showError
import com.garvador.school_youban.utils.network.Network
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle

import org.jetbrains.anko.startActivity

class YBListenSubFragment : YBBaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_listen_sub
    }

    /**
     * The value is read each time a request URL or the play-screen extras are built, and nothing
     * in this class refetches when it changes, so it must be set before initData runs.
     */
    var tabBarType: String = "1"       // "1"：语文接口       其他：英语接口

    /**
     * The left adapter uses this list directly. It is cleared and refilled with one entry per
     * distinct version on every full reload.
     */
    private val mVersionList = mutableListOf<YBListenM.Version>()

    private val mSubVersionList = mutableListOf<YBSubListenM.VersionInfo>()

    private lateinit var mVersionAdapter: BaseQuickAdapter<YBListenM.Version, BaseViewHolder>

    private lateinit var mSubVersionAdapter: BaseQuickAdapter<YBSubListenM.VersionInfo, BaseViewHolder>

    /**
     * This is the position in mVersionList of the highlighted version and the version whose
     * entries fill the right grid. It resets to 0 on each full reload.
     */
    private var currentIndex = 0

    override fun initData() {
        super.initData()
        // The callbacks of this request notify both adapters, so they rely on the two setup calls
        // below having finished before a response arrives.
        requestForChineseInfo()
        setupVersionAdapter()
        setupSubVersionAdapter()
    }

    private val gradeArray = arrayOf("一", "二", "三", "四", "五", "六")

    private fun setupSubVersionAdapter() {
        mSubVersionAdapter =
            object : BaseQuickAdapter<YBSubListenM.VersionInfo, BaseViewHolder>(
                R.layout.item_listen_version_sub, mSubVersionList
            ) {
                override fun convert(helper: BaseViewHolder, item: YBSubListenM.VersionInfo?) {

                    // Grades 1 to 6 map to indices 0 to 5, and a null grade counts as 1. Higher
                    // grades wrap, so grade 8 gives (8 - 1) % 6 = 1, which is "二".
                    val grade = gradeArray[((item?.grade ?: 1) - 1) % 6]

                    // The label is the grade numeral plus 年级 followed by the unit level, or
                    // nothing after it when the unit level is null.
                    helper.setText(R.id.tv_desc, "${grade}年级${item?.unitLevel ?: ""}")
                    item?.textbookCoverName.let {
                        val image = helper.getView<ImageView>(R.id.iv_image)
                        Glide.with(image).load(Api.imageUrl(it)).into(image)
                    }

                }
            }

        requireView().findViewById<RecyclerView>(R.id.rcv_right).let {
            it.layoutManager = GridLayoutManager(context, 2)

            mSubVersionAdapter.bindToRecyclerView(it)
            mSubVersionAdapter.setOnItemClickListener { _, view, position ->
                val item = mSubVersionList[position]
                // Passes the tapped item's unit level and grade, plus the current tab type; an
                // empty VERSION marks a Chinese book.
                requireActivity().startActivity<YBBookPlayActivity>(
                    "VERSION" to if (tabBarType == "1") "" else item.version,
                    "LEVEL" to item.unitLevel,
                    "GRADE" to item.grade?.toString(),
                    "TABBARTYPE" to tabBarType
                )
            }
        }
    }

    private fun setupVersionAdapter() {
        mVersionAdapter =
            object : BaseQuickAdapter<YBListenM.Version, BaseViewHolder>(
                R.layout.item_listen_version, mVersionList
            ) {
                override fun convert(helper: BaseViewHolder, item: YBListenM.Version?) {
                    // The label shows versionName1 when it is non-empty and otherwise falls back
                    // to the raw version string.
                    helper.setText(
                        R.id.tv_desc, if (item?.versionName1.isNullOrEmpty()) {
                            item?.version
                        } else {
                            item?.versionName1
                        }
                    ).setTextColor(
                        R.id.tv_desc, if (helper.adapterPosition == currentIndex) {
                            ColorUtils.getColor(R.color.text_green)
                        } else {
                            ColorUtils.getColor(R.color.text_333)
                        }
                    ).setBackgroundColor(
                        R.id.ll_content, if (helper.adapterPosition == currentIndex) {
                            ColorUtils.getColor(R.color.bg_f0f0f0)
                        } else {
                            ColorUtils.getColor(R.color.white)
                        }
                    )


                    // The icons cycle every four rows. For example, row 5 gives 5 % 4 = 1 and
                    // shows icon_home_list1.
                    when (helper.adapterPosition % 4) {
                        0 -> helper.setImageResource(R.id.iv_image, R.drawable.icon_home_list0)
                        1 -> helper.setImageResource(R.id.iv_image, R.drawable.icon_home_list1)
                        2 -> helper.setImageResource(R.id.iv_image, R.drawable.icon_home_list2)
                        else -> helper.setImageResource(R.id.iv_image, R.drawable.icon_home_list3)
                    }



                }
            }

        requireView().findViewById<RecyclerView>(R.id.rcv_left).let {
            it.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            mVersionAdapter.bindToRecyclerView(it)
            mVersionAdapter.setOnItemClickListener { _, _, position ->
                if (currentIndex == position) {
                    return@setOnItemClickListener
                }
                currentIndex = position
                // A full refresh repaints both the previously highlighted row and the new one.
                mVersionAdapter.notifyDataSetChanged()

                // The request reads currentIndex, so it has to be updated before this call.
                requestForSubVersion()
            }
        }
    }

    private fun requestForChineseInfo() {
        showLoading()
        // flatMap chains the two calls: the version list arrives first, then the entries are
        // requested for the first version that survives deduplication.
        Network.get(
            if (tabBarType == "1") {
                Api.getChineseVersion
            } else {
                Api.getEnVersion
            }, null, YBListenM::class.java
        ).flatMap {
            mVersionList.clear()

            // 按 version 去重
            val set = mutableSetOf<String>()
            // set.add returns false for a version string it has already seen, so only the first
            // item per version is kept. For example, A, B, A keeps A and B. Null versions count as
            // "" and collapse into one item.
            it.checkResult?.resultObject?.versionInfoList?.forEach { value ->
                if (set.add(value.version.orEmpty())) {
                    mVersionList.add(value)
                }
            }
            currentIndex = 0

            Network.get(
                if (tabBarType == "1") {
                    Api.getChineseSubVersion
                } else {
                    Api.getEnSubVersion
                },
                mapOf("version" to mVersionList.firstOrNull()?.version), YBSubListenM::class.java
            )
        }.bindToLifecycle(this)
            .subscribe({
                dismissLoading()
                mSubVersionList.clear()
                // A missing result at any level leaves the grid empty instead of failing.
                mSubVersionList.addAll(it.checkResult?.resultObject?.versionInfoList ?: emptyList())

                // The version list is repainted here once both requests have succeeded, or on failure.
                mVersionAdapter.notifyDataSetChanged()
                mSubVersionAdapter.notifyDataSetChanged()
            }, {
                dismissLoading()
                // The version list was already replaced when the sub-version request failed.
                mVersionAdapter.notifyDataSetChanged()
                showError(it.localizedMessage)
            })

    }

    private fun requestForSubVersion() {
        showLoading()

        Network.get(
            if (tabBarType == "1") {
                Api.getChineseSubVersion
            } else {
                Api.getEnSubVersion
            },
            mapOf(
                "version" to mVersionList[currentIndex].version
            ), YBSubListenM::class.java
        ).bindToLifecycle(this)
            .subscribe({
                dismissLoading()
                mSubVersionList.clear()
                mSubVersionList.addAll(it.checkResult?.resultObject?.versionInfoList ?: emptyList())

                mSubVersionAdapter.notifyDataSetChanged()

                // The grid is scrolled back to the top so the new entries start from the first
                // item.
                requireView().findViewById<RecyclerView>(R.id.rcv_right).scrollToPosition(0)
            }, {
                dismissLoading()
                showError(it.localizedMessage)
            })

    }

}
