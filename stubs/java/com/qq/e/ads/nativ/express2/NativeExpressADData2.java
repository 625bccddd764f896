// Stand-in for the Tencent ad SDK (GDT), which no registry serves: one native express ad. Its view is a
// TextView 300 px high; render() posts onRenderSuccess (onRenderFail once destroyed) on the main looper.
package com.qq.e.ads.nativ.express2;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class NativeExpressADData2 {
    private final TextView adView;
    private AdEventListener adEventListener;
    private boolean destroyed;

    NativeExpressADData2(Context context, String posId, int widthDp) {
        adView = new TextView(context);
        adView.setText("广告 " + posId);
        adView.setGravity(Gravity.CENTER);
        adView.setBackgroundColor(Color.LTGRAY);
        int width = widthDp > 0 ? Math.round(widthDp * context.getResources().getDisplayMetrics().density) : ViewGroup.LayoutParams.MATCH_PARENT;
        adView.setLayoutParams(new ViewGroup.LayoutParams(width, 300));
    }

    public View getAdView() { return adView; }

    public void setMediaListener(MediaEventListener listener) {
    }

    public void setAdEventListener(AdEventListener listener) {
        adEventListener = listener;
    }

    public void render() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adEventListener == null) return;
            if (destroyed) adEventListener.onRenderFail();
            else adEventListener.onRenderSuccess();
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
