// Stand-in for the Umeng share SDK, which no registry serves: share() hands the image to the chosen
// platform and reports on the main thread: onStart, then onResult (onError when there is no image).
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private SHARE_MEDIA platform;
    private UMImage media;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onStart(platform);
            if (media == null || media.asBitmap() == null) {
                listener.onError(platform, new IllegalArgumentException("分享的图片为空"));
            } else {
                listener.onResult(platform);
            }
        });
    }
}
