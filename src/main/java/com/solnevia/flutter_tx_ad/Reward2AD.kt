/*
 * Bridges one rewarded express video ad position between Flutter and the native ad SDK over a
 * method channel named after the position id, so each instance talks only to its own Dart
 * counterpart. Dart calls "load" to build a fresh ad object and start loading, then "show" to
 * display it. The SDK's listener callbacks go back over the same channel as named events, with a
 * payload only for the reward map. closeAD detaches the handler and drops the instance from the
 * plugin's registry.
 */
package com.solnevia.flutter_tx_ad

import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAD
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAdListener
import com.qq.e.comm.util.AdError

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class Reward2AD(private val posID: String, messenger: BinaryMessenger) : MethodChannel.MethodCallHandler, ExpressRewardVideoAdListener {
    private val methodChannel = MethodChannel(messenger, "flutter_tx_ad/reward2_$posID")
    /**
     * Only loadRewardVideo assigns this, so a "show" before any "load" throws on the uninitialized
     * lateinit field.
     */
    private lateinit var rewardVideoAD: ExpressRewardVideoAD

    init {
        methodChannel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "show" -> {
                rewardVideoAD.showAD(FlutterTxAdPlugin.activity)
                result.success(true)
            }
            "load" -> {
                loadRewardVideo(true).loadAD()
                // Answers true as soon as loading starts; the outcome arrives later as an onADLoad
                // or onError event.
                result.success(true)
            }
        }
    }

    fun closeAD() {
        methodChannel.setMethodCallHandler(null)
        FlutterTxAdPlugin.removeReward2(posID)
    }

    private fun loadRewardVideo(isOpenVolume: Boolean = false): ExpressRewardVideoAD {
        rewardVideoAD = ExpressRewardVideoAD(FlutterTxAdPlugin.activity, posID, this)
        return rewardVideoAD
    }

    override fun onVideoCached() {
        methodChannel.invokeMethod("onVideoCached", null)
    }

    override fun onExpose() {
        methodChannel.invokeMethod("onADExpose", null)
    }

    override fun onShow() {
        methodChannel.invokeMethod("onADShow", null)
    }

    override fun onClick() {
        methodChannel.invokeMethod("onADClick", null)
    }

    override fun onClose() {
        methodChannel.invokeMethod("onADClose", null)
    }

    override fun onReward(params: Map<String, Any>) {
        methodChannel.invokeMethod("onReward", params)
    }

    override fun onAdLoaded() {
        methodChannel.invokeMethod("onADLoad", null)
    }

    override fun onVideoComplete() {
        methodChannel.invokeMethod("onVideoComplete", null)
    }

    override fun onError(error: AdError) {
        methodChannel.invokeMethod("onError", null)
    }
}
