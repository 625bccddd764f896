// Working replacement of the Ximalaya open SDK (no registry serves it): a track of an album.
package com.ximalaya.ting.android.opensdk.model.track;

import com.google.gson.annotations.SerializedName;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;

/**
 * Maps only these track fields; Gson drops the rest, such as the SDK's other play URLs.
 */
public class Track extends PlayableModel {
    @SerializedName("album_id") private long albumId;
    @SerializedName("track_title") private String trackTitle;
    @SerializedName("cover_url_large") private String coverUrlLarge;
    @SerializedName("duration") private int duration; // seconds
    @SerializedName("order_num") private int orderNum;
    @SerializedName("play_url_32") private String playUrl32;

    public long getAlbumId() { return albumId; }
    public String getTrackTitle() { return trackTitle; }
    public String getCoverUrlLarge() { return coverUrlLarge; }
    public void setCoverUrlLarge(String coverUrlLarge) { this.coverUrlLarge = coverUrlLarge; }
    public int getDuration() { return duration; }
    public int getOrderNum() { return orderNum; }
    public String getPlayUrl32() { return playUrl32; }
    public void setPlayUrl32(String playUrl32) { this.playUrl32 = playUrl32; }
}
