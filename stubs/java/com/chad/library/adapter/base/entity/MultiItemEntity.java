// Working replacement of BaseRecyclerViewAdapterHelper 2.x (no registry serves it): a row with a view type.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
