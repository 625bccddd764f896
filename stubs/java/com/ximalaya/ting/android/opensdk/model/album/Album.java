// Working replacement of the Ximalaya open SDK (no registry serves it): an album.
package com.ximalaya.ting.android.opensdk.model.album;

import com.google.gson.annotations.SerializedName;

/**
 * Maps only five album fields; the SDK's Album has many more.
 */
public class Album {
    @SerializedName("id") private long id;
    @SerializedName("category_id") private long categoryId;
    @SerializedName("album_title") private String albumTitle;
    @SerializedName("album_intro") private String albumIntro;
    @SerializedName("cover_url_middle") private String coverUrlMiddle;

    public long getId() { return id; }
    public long getCategoryId() { return categoryId; }
    public String getAlbumTitle() { return albumTitle; }
    public String getAlbumIntro() { return albumIntro; }
    public String getCoverUrlMiddle() { return coverUrlMiddle; }
}
