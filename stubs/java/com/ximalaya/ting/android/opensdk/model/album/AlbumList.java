// Working replacement of the Ximalaya open SDK (no registry serves it): one page of a category's albums.
package com.ximalaya.ting.android.opensdk.model.album;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class AlbumList {
    @SerializedName("category_id") private long categoryId;
    @SerializedName("total_count") private int totalCount;
    @SerializedName("total_page") private int totalPage;
    @SerializedName("current_page") private int currentPage;
    @SerializedName("albums") private List<Album> albums;

    public AlbumList(long categoryId, int totalCount, int totalPage, int currentPage, List<Album> albums) {
        this.categoryId = categoryId;
        this.totalCount = totalCount;
        this.totalPage = totalPage;
        this.currentPage = currentPage;
        this.albums = albums;
    }

    public List<Album> getAlbums() { return albums; }
}
