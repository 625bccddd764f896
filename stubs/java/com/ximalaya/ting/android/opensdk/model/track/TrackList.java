// Working replacement of the Ximalaya open SDK (no registry serves it): one page of an album's tracks.
package com.ximalaya.ting.android.opensdk.model.track;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class TrackList {
    @SerializedName("album_id") private long albumId;
    @SerializedName("album_title") private String albumTitle;
    @SerializedName("total_count") private int totalCount;
    @SerializedName("total_page") private int totalPage;
    @SerializedName("current_page") private int currentPage;
    @SerializedName("tracks") private List<Track> tracks;

    public TrackList(long albumId, String albumTitle, int totalCount, int totalPage, int currentPage, List<Track> tracks) {
        this.albumId = albumId;
        this.albumTitle = albumTitle;
        this.totalCount = totalCount;
        this.totalPage = totalPage;
        this.currentPage = currentPage;
        this.tracks = tracks;
    }

    public List<Track> getTracks() { return tracks; }
}
