/*
 * Binds the sections of the host's free-get page in a multi-type list. Each row's type only picks
 * its layout and branch; all content is read from host.info, so that info should be set before the
 * adapter binds or is notified. The top section shows the gift and how many friends to invite. The
 * team section builds a nested four-column avatar grid on every bind. The rule section and three
 * image sections load pictures and size them from "width,height" strings.
 */
package com.garvador.school_youban.main.task

import android.annotation.SuppressLint
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garvador.school_youban.R
import com.garvador.school_youban.config.Api
import com.garvador.school_youban.main.tab_fragment.model.YBHomeAdapterEntity
import com.garvador.school_youban.utils.YBStorage
import org.jetbrains.anko.dip

class YBFreeGetAdapter(private val host:YBFreeGetActivity, data:MutableList<YBHomeAdapterEntity>):BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>(data){

    /**
     * Types 3, 4 and 5 share one layout; convert tells them apart by type to choose which image
     * and size string to read.
     */
    init {
        addItemType(0, R.layout.item_get_fee_top)
        addItemType(1, R.layout.item_get_fee_team)
        addItemType(2, R.layout.item_get_fee_rule)
        addItemType(3, R.layout.item_get_fee_image)
        addItemType(4, R.layout.item_get_fee_image)
        addItemType(5, R.layout.item_get_fee_image)
    }

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: YBHomeAdapterEntity?) {
        // A null item matches no branch, so nothing is bound for that row.
        when (item?.type) {
            0 -> {
                val image = helper.getView<ImageView>(R.id.iv_image)
                // Gift type 1 shows the commodity icon and type 2 the data-management icon. Any
                // other type, or missing info, passes null to Api.imageUrl.
                Glide.with(image).load(Api.imageUrl(when(host.info?.activity?.giftType) {
                    1 -> host.info?.commodity?.icon1
                    2 -> host.info?.dataManagerment?.icon
                    else -> null
                })).into(image)
                // The commodity title wins; the data-management title is used only when it is
                // null.
                helper.setText(R.id.tv_title, host.info?.commodity?.title ?: host.info?.dataManagerment?.title)
                        .setText(R.id.tv_remark, host.info?.commodity?.simpleText)
                        .setVisible(R.id.iv_remark, !(host.info?.commodity?.simpleText).isNullOrEmpty())
                        .setText(R.id.tv_team_lib, "邀请${host.info?.activity?.userCount ?: 0}位好友")
            }
            1 -> {
                helper.setText(R.id.tv_team_lib, host.info?.activity?.userCount?.toString())
                val rcvUser = helper.getView<RecyclerView>(R.id.rcv_user)
                val layoutManager = GridLayoutManager(host, 4)
                layoutManager.isAutoMeasureEnabled = true
                rcvUser.layoutManager = layoutManager
                val list = mutableListOf<YBHomeAdapterEntity>()
                // The first member is tagged 0 and every later member 1, so the avatar adapter can
                // set the first slot apart.
                host.info?.activityDetailList?.forEachIndexed { index, user ->
                    if (index == 0) {
                        list.add(YBHomeAdapterEntity(0, user))
                    } else {
                        list.add(YBHomeAdapterEntity(1, user))
                    }
                    LogUtils.e(user.headimgurl)
                }
                // With no members, the logged-in user fills the first slot.
                if (list.size == 0) {
                    list.add(YBHomeAdapterEntity(0, YBStorage.loginUser))
                }
                // Fill the team grid up to four slots with empty placeholders
                while (list.size < 4) {
                    // This loop only pads the list. Two members get two placeholders, while six
                    // members stay six, since nothing trims the list.
                    list.add(YBHomeAdapterEntity(if (list.size == 0) 0 else 1, null))
                }
                val adapter = UserAvatarAdapter(host, list ,list)
                adapter.bindToRecyclerView(rcvUser)
                // Holders are reused, so old decorations are cleared first. Without this, each
                // rebind would stack another UserAvatarDecoration and the spacing would keep
                // growing.
                while (rcvUser.itemDecorationCount > 0) {
                    rcvUser.removeItemDecorationAt(0)
                }
                rcvUser.addItemDecoration(UserAvatarDecoration(host))
            }
            2 -> {
                val image = helper.getView<ImageView>(R.id.iv_rule)
                Glide.with(image).load(Api.imageUrl(host.info?.activity?.rule)).into(image)
                var width = 0
                var height = 0
                // ruleWidth holds "width,height". For example, "750,1200" gives 750 and 1200. A
                // value with no comma gives the same number to both, and text that does not parse
                // gives 0.
                host.info?.activity?.ruleWidth?.let {
                    width = it.split(",").firstOrNull()?.toIntOrNull() ?: 0
                    height = it.split(",").lastOrNull()?.toIntOrNull() ?: 0
                }
                // When either size is 0, the image keeps whatever layout params it already has.
                if (width != 0 && height != 0) {
                    val params = image.layoutParams
                    // The width is the screen width less 40dp, and the height keeps the aspect
                    // ratio. On a 1080px screen at 3x density this is 1080 − 120 = 960, then 960 ×
                    // 1200 / 750 = 1536.
                    params.width = ScreenUtils.getScreenWidth() - host.dip(40)
                    params.height = (params.width * (height.toFloat() / width.toFloat())).toInt()
                    image.layoutParams = params
                }
                // Taps on ll_rule reach the adapter's child-click listener rather than being
                // handled here.
                helper.addOnClickListener(R.id.ll_rule)
            }
            3, 4, 5 -> {
                val image = helper.getView<ImageView>(R.id.iv_image)
                Glide.with(image).load(Api.imageUrl(when(item.type) {
                    3 -> host.info?.activity?.detail
                    4 -> host.info?.activity?.comment
                    else -> host.info?.activity?.commonProblem
                })).into(image)
                // These stay "0" when the size string is missing, so the check below then skips
                // resizing.
                var width = "0"
                var height = "0"
                when(item.type) {
                    3 -> host.info?.activity?.detailWidth?.let {
                        it.split(",").firstOrNull()?.let { width = it }
                        it.split(",").lastOrNull()?.let { height = it }
                    }
                    4 -> host.info?.activity?.commentWidth?.let {
                        it.split(",").firstOrNull()?.let { width = it }
                        it.split(",").lastOrNull()?.let { height = it }
                    }
                    else -> host.info?.activity?.commonProblemWidth?.let {
                        it.split(",").firstOrNull()?.let { width = it }
                        it.split(",").lastOrNull()?.let { height = it }
                    }
                }
                val widthInt = width.toIntOrNull() ?: 0
                val heightInt = height.toIntOrNull() ?: 0
                if (widthInt != 0 && heightInt != 0) {
                    val params = image.layoutParams
                    // Unlike the rule image, these images span the full screen width with no
                    // margin.
                    params.width = ScreenUtils.getScreenWidth()
                    params.height = (params.width * (heightInt.toFloat() / widthInt.toFloat())).toInt()
                    image.layoutParams = params
                }
            }
        }
    }
}
