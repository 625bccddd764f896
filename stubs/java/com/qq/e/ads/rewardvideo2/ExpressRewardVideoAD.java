// Stand-in for the Tencent ad SDK (GDT), which no registry serves: an express reward video ad. Callbacks
// are posted on the main looper: loadAD gives loaded and cached; showAD of a loaded ad gives show,
// expose, reward, complete and close (one show per load), else an error.
package com.qq.e.ads.rewardvideo2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.qq.e.comm.util.AdError;
import java.util.Collections;
import java.util.UUID;

public class ExpressRewardVideoAD {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExpressRewardVideoAdListener listener;
    private boolean loaded;

    public ExpressRewardVideoAD(Context context, String posId, ExpressRewardVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        main.post(() -> {
            loaded = true;
            listener.onAdLoaded();
            listener.onVideoCached();
        });
    }

    public void showAD(Activity activity) {
        main.post(() -> {
            if (!loaded) {
                listener.onError(new AdError(4014, "广告未加载"));
                return;
            }
            loaded = false;
            listener.onShow();
            listener.onExpose();
            listener.onReward(Collections.singletonMap("transId", UUID.randomUUID().toString()));
            listener.onVideoComplete();
            listener.onClose();
        });
    }
}
