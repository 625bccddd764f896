// Working replacement of the Ximalaya open SDK (no registry serves it): base of playable items.
package com.ximalaya.ting.android.opensdk.model;

import com.google.gson.annotations.SerializedName;

public class PlayableModel {
    @SerializedName("id") private long id;
    @SerializedName("kind") private String kind = "track";

    public long getId() { return id; }
}
