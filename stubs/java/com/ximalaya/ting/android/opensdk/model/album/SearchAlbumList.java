// Working replacement of the Ximalaya open SDK (no registry serves it): one page of album search results.
package com.ximalaya.ting.android.opensdk.model.album;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class SearchAlbumList {
    @SerializedName("total_count") private int totalCount;
    @SerializedName("total_page") private int totalPage;
    @SerializedName("current_page") private int currentPage;
    @SerializedName("albums") private List<Album> albums;

    public SearchAlbumList(int totalCount, int totalPage, int currentPage, List<Album> albums) {
        this.totalCount = totalCount;
        this.totalPage = totalPage;
        this.currentPage = currentPage;
        this.albums = albums;
    }

    public List<Album> getAlbums() { return albums; }
}
