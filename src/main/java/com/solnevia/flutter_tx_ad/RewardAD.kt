/*
 * Bridges one rewarded video ad position between Flutter and the native ad SDK through a method
 * channel named after the position id. Dart's "load" replaces the ad object and starts loading,
 * and "show" displays the most recently created one. Each SDK listener callback becomes an event
 * sent back to Dart, carrying data only for the reward map. closeAD stops handling calls and
 * removes this instance from the plugin's registry by posID.
 */
package com.solnevia.flutter_tx_ad

import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.comm.util.AdError

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class RewardAD(private val posID: String, messenger: BinaryMessenger) : MethodChannel.MethodCallHandler, RewardVideoADListener {
    private val methodChannel = MethodChannel(messenger, "flutter_tx_ad/reward_$posID")
    private lateinit var rewardVideoAD: RewardVideoAD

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
                // Passes true as isOpenVolume, so the default of false is never used from here,
                // and each load discards the previous ad object.
                loadRewardVideo(true).loadAD()
                result.success(true)
            }
        }
    }

    fun closeAD() {
        // Once the handler is cleared, Dart calls on this channel are no longer answered by this
        // instance.
        methodChannel.setMethodCallHandler(null)
        FlutterTxAdPlugin.removeReward(posID)
    }

    private fun loadRewardVideo(isOpenVolume: Boolean = false): RewardVideoAD {
        rewardVideoAD = RewardVideoAD(FlutterTxAdPlugin.activity, posID, this, isOpenVolume)
        return rewardVideoAD
    }

    override fun onReward(params: Map<String, Any>) {
        methodChannel.invokeMethod("onReward", params)
    }

    override fun onADExpose() {
        methodChannel.invokeMethod("onADExpose", null)
    }

    override fun onADClick() {
        methodChannel.invokeMethod("onADClick", null)
    }

    override fun onVideoCached() {
        methodChannel.invokeMethod("onVideoCached", null)
    }

    override fun onADLoad() {
        methodChannel.invokeMethod("onADLoad", null)
    }

    override fun onVideoComplete() {
        methodChannel.invokeMethod("onVideoComplete", null)
    }

    override fun onADShow() {
        methodChannel.invokeMethod("onADShow", null)
    }

    override fun onADClose() {
        methodChannel.invokeMethod("onADClose", null)
    }

    override fun onError(error: AdError) {
        methodChannel.invokeMethod("onError", null)
    }
}
