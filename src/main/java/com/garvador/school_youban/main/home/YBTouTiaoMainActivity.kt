/*
 * Shows the headline tweets in a single request made from initView, after the adapter over
 * tweetsList is wired. An optional "TAGS" extra both titles the screen and goes into the request
 * as tweetsType2. A tapped row opens YBNormalWebActivity with that tweet's url.
 */
package com.garvador.school_youban.main.home

import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garvador.school_youban.R
import com.garvador.school_youban.base.YBBaseActivity
import com.garvador.school_youban.config.Api
import com.garvador.school_youban.main.YBNormalWebActivity
import com.garvador.school_youban.main.tab_fragment.model.YBTweetsContentM
import com.garvador.school_youban.utils.loadImageUrl
import com.garvador.school_youban.utils.network.Network
import com.garvador.school_youban.utils.showError
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import kotlinx.android.synthetic.main.activity_module.*
import org.jetbrains.anko.startActivity

/** The headlines, narrowed to the column named by "TAGS" when one is given; one opens its page. */
class YBTouTiaoMainActivity : YBBaseActivity() {

    private val tweetsList = mutableListOf<YBTweetsContentM.Tweets>()
    private lateinit var mAdapter: BaseQuickAdapter<YBTweetsContentM.Tweets, BaseViewHolder>

    override fun getLayoutId(): Int = R.layout.activity_module

    override fun initView() {
        super.initView()
        // A missing tag gives the default title below and is sent as a null tweetsType2.
        val tag = intent.getStringExtra("TAGS")
        tv_nav_title.text = tag ?: "有班头条"
        iv_nav_back.setOnClickListener { finish() }
        mAdapter = object : BaseQuickAdapter<YBTweetsContentM.Tweets, BaseViewHolder>(R.layout.item_module_list, tweetsList) {
            override fun convert(helper: BaseViewHolder, item: YBTweetsContentM.Tweets?) {
                helper.getView<ImageView>(R.id.iv_head).loadImageUrl(Api.imageUrl(item?.imgPath))
                helper.setText(R.id.tv_name, item?.title).setText(R.id.tv_des, item?.createTime)
            }
        }
        mAdapter.setOnItemClickListener { _, _, i ->
            startActivity<YBNormalWebActivity>(YBNormalWebActivity.URL to tweetsList[i].url)
        }
        rcv_list.layoutManager = LinearLayoutManager(this)
        mAdapter.bindToRecyclerView(rcv_list)

        showLoading()
        // tweetsKey is fixed to "toutiao"; only tweetsType2 varies with the extra.
        Network.get(Api.getTweetsList, mapOf("tweetsKey" to "toutiao", "tweetsType2" to tag), YBTweetsContentM::class.java)
            .bindToLifecycle(this)
            .subscribe({
                dismissLoading()
                // The list is replaced in place so the adapter's reference stays valid; a missing
                // result leaves it empty.
                tweetsList.clear()
                tweetsList.addAll(it.checkResult?.resultObject?.tweetsList ?: emptyList())
                mAdapter.notifyDataSetChanged()
            }, {
                dismissLoading()
                // The loading indicator is dismissed on both paths before the error is shown.
                showError(it.localizedMessage)
            })
    }
}
