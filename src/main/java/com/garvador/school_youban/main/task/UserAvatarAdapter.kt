package com.garvador.school_youban.main.task

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garvador.school_youban.main.tab_fragment.model.YBHomeAdapterEntity

// SKELETON: to be written by its issue.
class UserAvatarAdapter(context: Context, data: MutableList<YBHomeAdapterEntity>, all: MutableList<YBHomeAdapterEntity>) :
    BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>(data) {
    override fun convert(helper: BaseViewHolder, item: YBHomeAdapterEntity) {}
}

class UserAvatarDecoration(context: Context) : RecyclerView.ItemDecoration()
