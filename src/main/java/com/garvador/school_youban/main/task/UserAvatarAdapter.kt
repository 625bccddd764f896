/*
 * Fills the team grid: each entity's item type picks the creator or member layout, convert shows a
 * head picture and a name for whatever the slot holds, and UserAvatarDecoration sets the gaps.
 */
package com.garvador.school_youban.main.task

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garvador.school_youban.R
import com.garvador.school_youban.config.Api
import com.garvador.school_youban.launch.model.YBLoginUserM
import com.garvador.school_youban.main.mine.model.YBMyActivityM
import com.garvador.school_youban.main.tab_fragment.model.YBHomeAdapterEntity
import org.jetbrains.anko.dip

/**
 * The team's slots: type 0 the promoter's, type 1 a member's. An item's data is a team member, the
 * logged-in user (nobody has joined yet) or null (an empty slot).
 */
class UserAvatarAdapter(context: Context, data: MutableList<YBHomeAdapterEntity>, all: MutableList<YBHomeAdapterEntity>) :
    BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>(data) {

    /**
     * Item types 0 and 1 must match what each entity reports, or the base adapter has no layout to
     * inflate.
     */
    init {
        addItemType(0, R.layout.item_team_creator)
        addItemType(1, R.layout.item_team_user)
    }

    override fun convert(helper: BaseViewHolder, item: YBHomeAdapterEntity?) {
        // A member with a null nickname shows no name, while for the logged-in user a null
        // nickname falls back to the phone number.
        val (head, name) = when (val user = item?.data) {
            is YBMyActivityM.ActivityDetail -> user.headimgurl to user.nickname
            is YBLoginUserM -> user.headimgurl to (user.nickname ?: user.phone)
            else -> null to "待邀请"
        }
        helper.setText(R.id.tv_name, name)
        val image = helper.getView<ImageView>(R.id.iv_head)
        // An empty slot passes a null head to Api.imageUrl; the add icon is the placeholder while
        // loading.
        Glide.with(image).load(Api.imageUrl(head)).placeholder(R.drawable.icon_task_head_add).into(image)
    }
}

/** Spacing of the four-column team grid. */
class UserAvatarDecoration(private val context: Context) : RecyclerView.ItemDecoration() {
    /**
     * 4dp on each side makes 8dp between neighbours, and 8dp below separates the rows.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.left = context.dip(4)
        outRect.right = context.dip(4)
        outRect.bottom = context.dip(8)
    }
}
