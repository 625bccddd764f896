// Working replacement of the Ximalaya open SDK (no registry serves it): the list of categories.
package com.ximalaya.ting.android.opensdk.model.category;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class CategoryList {
    @SerializedName("categories") private List<Category> categories;

    public CategoryList(List<Category> categories) { this.categories = categories; }

    public List<Category> getCategories() { return categories; }
}
