/*
 * Shows a native express ad inside a Flutter platform view and connects it to Dart over a method
 * channel for each view. The factory builds one instance per view id from the creation params.
 * Dart sends "refresh" to request an ad and "close" to take it down. The ad SDK answers through
 * onLoadSuccess or onNoAD. On success, the first ad gets media and event listeners and is
 * rendered, and once rendering succeeds its view is added to the container and its height in
 * logical pixels is sent to Dart.
 */
package com.solnevia.flutter_tx_ad

import android.content.Context
import android.content.res.Resources
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.qq.e.ads.nativ.express2.AdEventListener
import com.qq.e.ads.nativ.express2.MediaEventListener
import com.qq.e.ads.nativ.express2.NativeExpressAD2
import com.qq.e.ads.nativ.express2.NativeExpressADData2
import com.qq.e.ads.nativ.express2.VideoOption2
import com.qq.e.comm.util.AdError
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class Native2AD(
    private val context: Context?,
    messenger: BinaryMessenger,
    viewId: Int,
    params: Map<String, Any>
) : PlatformView, MethodChannel.MethodCallHandler, NativeExpressAD2.AdLoadListener {
    /**
     * The channel name includes viewId, so several ad views on one screen each get their own
     * channel and do not receive each other's calls.
     */
    private val methodChannel: MethodChannel = MethodChannel(messenger, "flutter_tx_ad/native2_$viewId")
    /**
     * getView returns this one container to Flutter for the life of the view, while ad views are
     * added to it and removed from it. A null context throws here during construction.
     */
    private val container: FrameLayout = FrameLayout(context!!)
    private val posID: String?
    private val width: Double
    private var nativeExpressAD2: NativeExpressAD2? = null
    private var nativeExpressADData2: NativeExpressADData2? = null

    init {
        methodChannel.setMethodCallHandler(this)
        container.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        // A missing posID stays null, and a missing width becomes 0.0.
        posID = params["posID"] as String?
        width = params["width"] as Double? ?: 0.0
    }

    /**
     * 加载并展示一条广告
     */
    private fun refreshAD() {
        Log.e("size-->", "width=$width")

        nativeExpressAD2 = NativeExpressAD2(context, posID, this)
        // The width is cut to a whole number before it is passed, so 359.7 becomes 359.
        nativeExpressAD2?.setAdSize(width.toInt(), 0)
        val videoOption2: VideoOption2 = VideoOption2.Builder()
            .setAutoPlayPolicy(VideoOption2.AutoPlayPolicy.WIFI) // WIFI 环境下可以自动播放视频
            .setAutoPlayMuted(true) // 自动播放时为静音
            .setDetailPageMuted(false) // 用户点击大图页时为开启声音
            .setMaxVideoDuration(0) // 设置广告视频的最大时长
            .setMinVideoDuration(0) // 设置广告视频的最小时长
            .build()
        nativeExpressAD2?.setVideoOption2(videoOption2)
        // Asks for a single ad. The result comes later through onLoadSuccess or onNoAD on this
        // object, because it was given to the loader as the listener.
        nativeExpressAD2?.loadAd(1)

        // 释放广告
        if (nativeExpressADData2 != null) {
            // This releases the previously shown ad and takes its view down. The ad requested above
            // arrives later through onLoadSuccess, which replaces this field.
            container.removeAllViews()
            nativeExpressADData2?.destroy()
        }
    }

    override fun getView(): View {
        return container
    }

    override fun dispose() {
        methodChannel.setMethodCallHandler(null)
        // Drops the loader and destroys the current ad. The container's child views are left in
        // place.
        nativeExpressAD2 = null
        nativeExpressADData2?.destroy()
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "refresh" -> {
                refreshAD()
                // Replies true as soon as the load starts. Whether an ad arrives is reported later
                // through the invokeMethod callbacks.
                result.success(true)
            }
            "close" -> {
                container.removeAllViews()
                if (nativeExpressADData2 != null) {
                    nativeExpressADData2!!.destroy()
                }
                result.success(true)
            }
            else -> result.notImplemented()
        }
    }

    /**
     * 广告加载失败回调
     */
    override fun onNoAD(error: AdError?) {
        methodChannel.invokeMethod("onNoAD", null)
        Log.i(
            "腾讯广告调试日志",
            "NativeAD onNoAD:无广告 " + "错误码:" + error?.errorCode + " " + error?.errorMsg
        )
    }

    /**
     * 广告加载成功回调
     */
    override fun onLoadSuccess(adDataList: List<NativeExpressADData2>?) {
        // A null or empty list skips rendering but still falls through to onADLoaded below, so
        // Dart receives onADLoaded even when no ad will be shown.
        if (adDataList!=null && adDataList.isNotEmpty()) {
            container.removeAllViews()
            // 一次只拉回1条
            nativeExpressADData2 = adDataList[0]
            // Each video lifecycle callback is passed on to Dart under the same name, with no
            // arguments.
            nativeExpressADData2?.setMediaListener(object: MediaEventListener{
                override fun onVideoCache() {
                    methodChannel.invokeMethod("onVideoCache", null)
                }

                override fun onVideoStart() {
                    methodChannel.invokeMethod("onVideoStart", null)
                }

                override fun onVideoResume() {
                    methodChannel.invokeMethod("onVideoResume", null)
                }

                override fun onVideoPause() {
                    methodChannel.invokeMethod("onVideoPause", null)
                }

                override fun onVideoComplete() {
                    methodChannel.invokeMethod("onVideoComplete", null)
                }

                override fun onVideoError() {
                    methodChannel.invokeMethod("onVideoError", null)
                }
            })
            // The click and exposure callbacks reach Dart as onADClicked and onADExposure, names
            // that differ from the SDK methods.
            nativeExpressADData2?.setAdEventListener(object: AdEventListener{
                override fun onClick() {
                    methodChannel.invokeMethod("onADClicked", null)
                }

                override fun onExposed() {
                    methodChannel.invokeMethod("onADExposure", null)
                }

                override fun onRenderSuccess() {
                    // If the SDK supplies no view, nothing is added and nothing is sent, so Dart
                    // hears neither onRenderSuccess nor onRenderFail.
                    if (nativeExpressADData2?.adView!=null) {
                        container.addView(nativeExpressADData2?.adView!!)

                        // The pixel height is divided by the system display density to get logical
                        // pixels. For example, 600 px at density 3.0 is sent as 200.0.
                        val scale = Resources.getSystem().displayMetrics.density
                        val height = nativeExpressADData2!!.adView.layoutParams.height
                        Log.e("--->", "$height--$scale-${height * scale}")
                        methodChannel.invokeMethod("onRenderSuccess", height / scale)
                    }
                }

                override fun onRenderFail() {
                    methodChannel.invokeMethod("onRenderFail", null)
                }

                // Clears the container and destroys the ad before Dart is told, so the view is
                // already gone when onADClosed arrives.
                override fun onAdClosed() {
                    container.removeAllViews()
                    nativeExpressADData2?.destroy()
                    methodChannel.invokeMethod("onADClosed", null)
                }
            })

            // Starts rendering. The ad view is added to the container only in onRenderSuccess.
            nativeExpressADData2?.render()
        }
        methodChannel.invokeMethod("onADLoaded", null)
    }

    class NativeTemplateViewFactory(private val messenger: BinaryMessenger) :
        PlatformViewFactory(StandardMessageCodec.INSTANCE) {
        override fun create(context: Context, id: Int, args: Any): PlatformView {
            // The creation args must be a map; any other value makes this cast throw.
            val params = args as Map<String, Any>
            return Native2AD(context, messenger, id, params)
        }
    }
}
