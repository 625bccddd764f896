/*
 * Bridges the audio SDK's player to Flutter over the "flutter_xmly_play" channel. Incoming method
 * calls drive playback, and the player's status callbacks are pushed back to Dart as channel
 * invocations. The shared trackList is filled only by "request" results and emptied by "clear" or
 * release. "loadTracks" hands that list to the player, so tracks have to be requested before they
 * can be loaded. Construction registers the handler, initialises the player, attaches this object
 * as status listener and sets list looping, so an instance is live as soon as it exists.
 */
package com.solnevia.flutter_xmly

import android.util.Log
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack
import com.ximalaya.ting.android.opensdk.model.PlayableModel
import com.ximalaya.ting.android.opensdk.model.track.Track
import com.ximalaya.ting.android.opensdk.model.track.TrackList
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class FXmlyPlayer(messenger: BinaryMessenger):MethodChannel.MethodCallHandler,IXmPlayerStatusListener {
    private val channel = MethodChannel(messenger, "flutter_xmly_play")
    /**
     * The application context is read from the top activity, so construction needs an activity to
     * exist.
     */
    private val player = XmPlayerManager.getInstance(ActivityUtils.getTopActivity().applicationContext)
    /**
     * Each successful "request" appends to this list rather than replacing it. Indexes sent to
     * "loadTracks" therefore refer to every track gathered since the last "clear" or release.
     */
    val trackList = mutableListOf<Track>()

    init {
        channel.setMethodCallHandler(this)
        player.init()
        player.addPlayerStatusListener(this)
        player.playMode = XmPlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        Log.e("-->",call.method)
        when(call.method){
            "isPlaying"->{
                result.success(player.isPlaying)
            }
            "loadTracks"->{
                (call.arguments as? Map<String,Any?> ?: mapOf()).let {
                    // A missing or non-Int index falls back to 0. The whole accumulated list goes
                    // to the player, and play() then starts it.
                    player.playList(trackList,(it["index"] as? Int ?: 0))
                    player.play()
                    result.success(true)
                }
            }
            "pre"->{
                player.playPre()
                result.success(true)
            }
            "next"->{
                player.playNext()
                result.success(true)
            }
            "play"->{
                player.play()
                result.success(true)
            }
            "seek"->{
                val progress = (call.arguments as? Map<String,Any?> ?: mapOf()).let {
                    it["progress"] as? Double ?: 0.0
                }
                // Progress arrives in seconds and is truncated before scaling to milliseconds,
                // e.g. 12.7 becomes 12 and then 12000 ms. A value not sent as a Double becomes 0.0
                // and seeks to the start.
                player.seekTo(progress.toInt() * 1000)
                result.success(true)
            }
            "stop"->{
                player.stop()
                result.success(true)
            }
            "loopChange"->{
                // Toggles the mode: single loop goes to list loop, while any other mode, or none,
                // goes to single loop, e.g. list loop becomes single loop.
                val playMode =  player.playMode
                if (playMode != null) {
                    when(playMode){
                        XmPlayListControl.PlayMode.PLAY_MODEL_SINGLE_LOOP->{
                            player.playMode = XmPlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP
                        }
                        else ->{
                            player.playMode = XmPlayListControl.PlayMode.PLAY_MODEL_SINGLE_LOOP
                        }
                    }
                }else{
                    player.playMode = XmPlayListControl.PlayMode.PLAY_MODEL_SINGLE_LOOP
                }
                result.success(true)
            }
            "clear"->{
                trackList.clear()
                result.success(true)
            }
            "pause"->{
                player.pause()
                result.success(true)
            }
            "request"->{
                Log.e("-->",player.isConnected.toString())
                if (player.isConnected){
                    // The call's arguments are forwarded unchanged as the string parameter map of
                    // the track query.
                    CommonRequest.getTracks(call.arguments as MutableMap<String, String>?, object : IDataCallBack<TrackList> {
                        override fun onSuccess(list: TrackList?) {
                            Log.e("onError","===>")
                            // A null response appends nothing but is still reported with code 200.
                            trackList.addAll(list?.tracks ?: listOf<Track>())
                            // Both outcomes answer through success, and Dart tells them apart by
                            // code 200 or 0.
                            result.success(
                                mapOf(
                                    "code" to 200,
                                    "result" to GsonUtils.toJson(list?.tracks)
                                )
                            )
                        }
                        override fun onError(errorCode: Int, message: String?) {
                            Log.e("onError",message)
                            result.success(
                                mapOf(
                                    "code" to 0,
                                    "message" to message
                                )
                            )
                        }
                    })
                }else{
                    // 播放服务未连接时，等连接后再请求
                    player.addOnConnectedListerner(object : XmPlayerManager.IConnectListener{
                        override fun onConnected() {
                            // The listener removes itself first, so a later reconnection does not
                            // repeat this query or answer the same result twice.
                            player.removeOnConnectedListerner(this)
                            CommonRequest.getTracks(call.arguments as MutableMap<String, String>?, object : IDataCallBack<TrackList> {
                                override fun onSuccess(trackList: TrackList?) {
                                    Log.e("onError--","===>")
                                    // The callback parameter shadows the field, so the qualified
                                    // this is needed to reach the shared list.
                                    this@FXmlyPlayer.trackList.addAll(trackList?.tracks ?: listOf<Track>())
                                    result.success(mapOf(
                                        "code" to 200,
                                        "result" to GsonUtils.toJson(trackList?.tracks)
                                    ))
                                }
                                override fun onError(errorCode: Int, message: String?) {
                                    Log.e("onError--",message)
                                    result.success(mapOf(
                                        "code" to 0,
                                        "message" to message
                                    ))
                                }
                            })
                        }
                    })
                }
            }
            else->{
                result.notImplemented()
            }
        }
    }

    /**
     * Clears the list, then pauses, stops and resets the player before detaching the status
     * listener. The channel handler stays registered.
     */
    fun release(){
        trackList.clear()
        player.pause()
        player.stop()
        player.resetPlayer()
        player.removePlayerStatusListener(this)
    }

    override fun onBufferProgress(p0: Int) {

    }

    override fun onBufferingStart() {

    }

    override fun onBufferingStop() {

    }

    /**
     * A null exception is sent as an empty string, and true is returned to the player.
     */
    override fun onError(exception: XmPlayerException?): Boolean {
        channel.invokeMethod("error", exception?.localizedMessage ?: "")
        return true
    }

    override fun onPlayPause() {
        channel.invokeMethod("pause", null)
    }

    /**
     * Milliseconds become whole seconds by integer division, e.g. 65432 ms is sent as 65.
     */
    override fun onPlayProgress(currPos: Int, duration: Int) {
        channel.invokeMethod("progress",mapOf(
            "current" to  currPos/ 1000,
            "total"  to (duration/ 1000)
        ))
    }

    /**
     * The index is the player's position within the list given to it by "loadTracks".
     */
    override fun onPlayStart() {
        channel.invokeMethod("start", mapOf(
            "index" to player.currentIndex
        ))
    }

    override fun onPlayStop() {
        channel.invokeMethod("stop", null)
    }

    override fun onSoundPlayComplete() {
        channel.invokeMethod("finish", null)
    }

    override fun onSoundPrepared() {

    }

    override fun onSoundSwitch(p0: PlayableModel?, p1: PlayableModel?) {

    }
}
