/*
 * Answers the "flutter_tx_ad" channel and keeps reward ad objects in two maps keyed by posID.
 * onAttachedToEngine must run first, since it saves the messenger each ad is built with. The maps
 * and activity live in the companion, so all plugin instances share them and detaching from the
 * engine leaves them in place.
 */
package com.solnevia.flutter_tx_ad

import android.app.Activity
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/**
 * The "flutter_tx_ad" channel creates and closes the reward ads of each posID, which then answer on
 * their own channels. Native ads are platform views of type "flutter_tx_ad/native2".
 */
class FlutterTxAdPlugin : FlutterPlugin, ActivityAware, MethodCallHandler {
    private lateinit var channel: MethodChannel
    private lateinit var messenger: BinaryMessenger

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        messenger = flutterPluginBinding.binaryMessenger
        channel = MethodChannel(messenger, "flutter_tx_ad")
        channel.setMethodCallHandler(this)
        flutterPluginBinding.platformViewRegistry.registerViewFactory(
            "flutter_tx_ad/native2",
            Native2AD.NativeTemplateViewFactory(messenger)
        )
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        // A missing posID throws at !! before any reply is sent.
        fun posID(): String = call.argument("posID")!!
        // reward and reward2 answer true whether they built a new ad or found one, and closing an
        // unknown posID also answers true. Any other method returns through notImplemented, so
        // only one reply is ever sent.
        when (call.method) {
            // One ad object per posID: calling again keeps the existing one.
            "reward" -> posID().let { rewards.getOrPut(it) { RewardAD(it, messenger) } }
            "reward2" -> posID().let { rewards2.getOrPut(it) { Reward2AD(it, messenger) } }
            "closeReward" -> rewards[posID()]?.closeAD()
            "closeReward2" -> rewards2[posID()]?.closeAD()
            else -> return result.notImplemented()
        }
        result.success(true)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the handler is cleared; ads already in the maps stay.
        channel.setMethodCallHandler(null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    /**
     * activity is null from here until reattach, so reads in between get null.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivity() {
        activity = null
    }

    companion object {
        /** The attached Activity; the reward ads load and show with it. */
        var activity: Activity? = null
        /**
         * Entries leave only through removeReward and removeReward2; after removal the next call
         * for that posID builds a new ad.
         */
        private val rewards = mutableMapOf<String, RewardAD>()
        private val rewards2 = mutableMapOf<String, Reward2AD>()

        fun removeReward(posID: String) {
            rewards.remove(posID)
        }

        fun removeReward2(posID: String) {
            rewards2.remove(posID)
        }
    }
}
