package com.garvador.school_youban.main.tab_fragment.adapter

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garvador.school_youban.main.tab_fragment.model.YBHomeAdapterEntity
import com.garvador.school_youban.main.tab_fragment.model.YBHomeAppsM

// SKELETON: to be written by its issue.
class YBHomeAdapter(data: MutableList<YBHomeAdapterEntity>) : BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>(data) {
    fun setAppClickListener(l: (YBHomeAppsM.App?) -> Unit) {}
    fun setTagClickListener(l: (String?) -> Unit) {}
    fun setBannerClickListener(l: (String) -> Unit) {}
    override fun convert(helper: BaseViewHolder, item: YBHomeAdapterEntity) {}
}
