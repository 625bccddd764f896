/*
 * Serves as the plugin's entry point. Its "flutter_xmly" channel handles SDK registration, album,
 * search and category queries, and creates or releases the single FXmlyPlayer, which owns the
 * separate playback channel. "register" configures the request client that the query calls use.
 * Every query answers through result.success with a map: code 200 and a JSON string on success, or
 * code 0 and the message on error. The player is built lazily by "initPlay" from the messenger
 * saved when the plugin attaches.
 */
package com.solnevia.flutter_xmly

import android.content.Context
import com.blankj.utilcode.util.GsonUtils
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack
import com.ximalaya.ting.android.opensdk.model.album.AlbumList
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList
import com.ximalaya.ting.android.opensdk.model.category.CategoryList
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerConfig
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class FlutterXmlyPlugin : FlutterPlugin, MethodCallHandler {
    private lateinit var channel: MethodChannel
    private lateinit var context: Context
    private lateinit var messenger: BinaryMessenger
    /**
     * Null until "initPlay", and reset to null by "release" or by detaching from the engine.
     */
    private var player:FXmlyPlayer? = null
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "flutter_xmly")
        channel.setMethodCallHandler(this)
        context = flutterPluginBinding.applicationContext
        // The messenger is kept because the player is created later, inside a method call.
        messenger = flutterPluginBinding.binaryMessenger
    }
    override fun onMethodCall(call: MethodCall, result: Result) {
        when(call.method){
            "register"->{
                //注册应用
                val params = call.arguments as? Map<String,Any?> ?: mapOf<String, Any?>()
                //设置通知栏默认的昵称和简介
                XmPlayerConfig.getInstance(context).setDefualtNotificationNickNameAndInfo("示例听书","")
                //设置appkey、packid并初始化SDK
                CommonRequest.getInstanse().apply {
                    // Missing keys become empty strings, while a value of another type makes the
                    // cast throw.
                    setAppkey(params["xmAppId"] as String? ?: "")
                    setPackid(params["packId"] as String? ?: "")
                    init(context,params["xmSecret"] as String? ?: "")
                }
                result.success(true)
            }
            "albumsList"->{
                //专辑列表请求
                CommonRequest.getAlbumList(call.arguments as MutableMap<String, String>?, object : IDataCallBack<AlbumList> {
                    // Errors reach Dart as a successful reply with code 0, so the Dart side must
                    // check the code.
                    override fun onError(code: Int, message: String) {
                        result.success(mapOf(
                            "code" to 0,
                            "message" to message
                        ))
                    }

                    override fun onSuccess(albunList: AlbumList?) {
                        // The whole album list object is serialised, not just its albums.
                        result.success(mapOf(
                            "code" to 200,
                            "result" to GsonUtils.toJson(albunList)
                        ))
                    }
                })
            }
            "searchAlbums"->{
                //专辑搜索
                CommonRequest.getSearchedAlbums(call.arguments as MutableMap<String, String>?, object : IDataCallBack<SearchAlbumList>{
                    override fun onSuccess(searchAlbumList: SearchAlbumList?) {
                        result.success(
                            mapOf(
                                "code" to 200,
                                "result" to GsonUtils.toJson(searchAlbumList)
                            )
                        )
                    }

                    override fun onError(errorCode: Int, message: String) {
                        result.success(
                            mapOf(
                                "code" to 0,
                                "message" to message
                            )
                        )
                    }

                })
            }
            "categoriesList"->{
                // No query parameters are sent, and only the categories array is serialised.
                CommonRequest.getCategories(null,object : IDataCallBack<CategoryList>{
                    override fun onError(errorCode: Int, message: String) {
                        result.success(
                            mapOf(
                                "code" to 0,
                                "message" to message
                            )
                        )
                    }
                    override fun onSuccess(categoryList: CategoryList?) {
                        result.success(
                            mapOf(
                            "code" to 200,
                            "result" to GsonUtils.toJson(categoryList?.categories)
                        ))
                    }
                })
            }
            "initPlay"->{
                // A repeated "initPlay" keeps the existing player, so no second handler or status
                // listener is registered.
                if (player == null){
                    player = FXmlyPlayer(messenger)
                }
                result.success(true)
            }
            "release"->{
                // After release the reference is dropped, so the next "initPlay" builds a fresh
                // instance that initialises the player again.
                player?.release()
                player = null
                result.success(true)
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // The player's status listener and "flutter_xmly_play" handler go with the engine too;
        // playback itself is left as it is.
        channel.setMethodCallHandler(null)
        // The listener is removed through the manager looked up with the plugin's context, without
        // calling the player's release, so its track list is not cleared.
        player?.let { XmPlayerManager.getInstance(context).removePlayerStatusListener(it) }
        // Channel handlers are keyed by name on the messenger, so a new channel with the player's
        // name clears the handler that FXmlyPlayer registered.
        MethodChannel(messenger, "flutter_xmly_play").setMethodCallHandler(null)
        player = null
    }
}
