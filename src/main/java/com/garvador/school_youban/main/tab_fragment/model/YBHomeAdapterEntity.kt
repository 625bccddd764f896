/*
 * Pairs any payload with an int view type, which getItemType returns so the adapter can pick each
 * row's layout.
 */
package com.garvador.school_youban.main.tab_fragment.model

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 首页列表条目
 */
class YBHomeAdapterEntity(val type: Int,val data: Any? = null) : MultiItemEntity {

    override fun getItemType(): Int {
        return type
    }
}
