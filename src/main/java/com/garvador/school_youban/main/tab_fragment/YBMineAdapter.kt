/*
 * Builds the "mine" tab list from three row kinds: a header filled from the stored login user,
 * option groups, and a footer. YBMineFragment supplies the rows and the clickBlock callback. Each
 * option row creates a nested four-column grid of "label,drawable id" strings. A click on a grid
 * item is routed by its label: it calls the fragment's callback, starts an activity, shows the
 * sign dialog, shares, or calls startActivityByKeyCode. Footer clicks are only registered as child
 * clicks here, so the fragment's listener handles them.
 */
package com.garvador.school_youban.main.tab_fragment

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garvador.school_youban.R
import com.garvador.school_youban.config.Api
import com.garvador.school_youban.main.mine.YBMyActPageActivity
import com.garvador.school_youban.main.mine.YBMyExchangeActivity
import com.garvador.school_youban.main.mine.dialog.YBSignDialogAdapter
import com.garvador.school_youban.main.tab_fragment.model.YBHomeAdapterEntity
import com.garvador.school_youban.utils.YBStorage
import com.garvador.school_youban.utils.shareFriend
import com.garvador.school_youban.utils.startActivityByKeyCode

import org.jetbrains.anko.startActivity

class YBMineAdapter(private val fragment: YBMineFragment, data: MutableList<YBHomeAdapterEntity>) :
    BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>(data) {

    init {
        // These type numbers must match the type the fragment passes to YBHomeAdapterEntity: 0 is
        // the header, 1 is an option group and 2 is the footer.
        addItemType(0, R.layout.item_mine_head)
        addItemType(1, R.layout.item_mine_options)
        addItemType(2, R.layout.item_mine_other)
    }

    override fun convert(helper: BaseViewHolder, item: YBHomeAdapterEntity?) {
        when (item?.type) {
            0 -> {
                val user = YBStorage.loginUser
                // The name falls back to the phone number when nickname is null, and the coin
                // count shows empty text when there is no stored user or no starCoin.
                helper.setText(R.id.tv_name, user?.nickname ?: user?.phone)
                    .setText(R.id.tv_gold_coin, user?.starCoin?.toString() ?: "")
                val image = helper.getView<ImageView>(R.id.iv_head)
                Glide.with(image)
                    .load(Api.imageUrl(user?.headimgurl))
                    .into(image)
            }
            1 -> {
                val tvTitle = helper.getView<TextView>(R.id.tv_name)
                val head = helper.getView<LinearLayout>(R.id.ll_head)
                // Each option is "label,drawable resource id"
                val list = when (item.data as? Int) {
                    1 -> {
                        // Group 1 hides the title header, while groups 2 and 3 show it with their
                        // own title.
                        head.visibility = View.GONE
                        listOf(
                            "积分兑换,${R.drawable.icon_exchange}",
                            "兑换记录,${R.drawable.icon_exchange_record}",
                            "邀请好友,${R.drawable.icon_invite_friend}",
                            "签到,${R.drawable.icon_sign}"
                        )
                    }
                    2 -> {
                        head.visibility = View.VISIBLE
                        tvTitle.text = "活动中心"
                        listOf(
                            "免费领,${R.drawable.icon_free}",
                            "我的活动,${R.drawable.icon_my_active}"
                        )
                    }
                    3 -> {
                        head.visibility = View.VISIBLE
                        tvTitle.text = "学习中心"
                        listOf(
                            "单词猫,${R.drawable.dcm_login}",
                            "有班学堂,${R.drawable.yb_login}"
                        )
                    }
                    else -> emptyList()
                }
                val rcvOptions = helper.getView<RecyclerView>(R.id.rcv_options)
                // A new layout manager and adapter are created on every bind, so rebinding a row
                // replaces its grid instead of updating it.
                rcvOptions.layoutManager = GridLayoutManager(fragment.context, 4).apply {
                    isAutoMeasureEnabled = true
                }
                val adapter =
                    object : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_mine_option, list) {
                        override fun convert(helper: BaseViewHolder, item: Any?) {
                            // For "label,123" the text is "label" and the icon is resource 123. A
                            // last part that is not a number falls back to resource 0.
                            helper.setText(
                                R.id.tv_name,
                                ((item as? String) ?: "").split(",").firstOrNull()
                            ).setImageResource(
                                R.id.iv_icon,
                                ((item as? String) ?: "").split(",").lastOrNull()?.toIntOrNull()
                                    ?: 0
                            )
                        }
                    }
                adapter.bindToRecyclerView(rcvOptions)
                // Matching is done on the label text, so these strings must stay identical to
                // those in the lists above. A label with no branch does nothing. Codes 1 and 3 are
                // passed to the fragment's clickBlock, and if it is null nothing happens.
                adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
                    when (list[position].split(",").firstOrNull()) {
                        "积分兑换" -> fragment.clickBlock?.invoke(1)
                        "兑换记录" -> fragment.requireActivity().startActivity<YBMyExchangeActivity>()
                        "我的活动" -> fragment.requireActivity()
                            .startActivity<YBMyActPageActivity>()
                        "签到" -> YBSignDialogAdapter(fragment.activity as AppCompatActivity).show()
                        "邀请好友" -> (fragment.activity as? AppCompatActivity)?.shareFriend(R.drawable.icon_share_home, "https://share.example/DCM/H5dist/indexapp.html?uid=${YBStorage.userId}&fxtype=1")
                        "免费领" -> fragment.clickBlock?.invoke(3)
                        "单词猫" -> (fragment.activity as? AppCompatActivity)?.startActivityByKeyCode("YOUR_WECHAT_APP_ID_1", "")
                        "有班学堂" -> (fragment.activity as? AppCompatActivity)?.startActivityByKeyCode("YOUR_WECHAT_APP_ID_2", "")
                    }
                }
            }
            2 -> {
                // No handler is set here. The ids reach the child-click listener set in
                // YBMineFragment.setupAdapter.
                helper.addOnClickListener(R.id.ll_setting, R.id.ll_call)
            }
        }
    }
}
