/*
 * Initialises utilcode and the audio request SDK when the process starts, and keeps one lazily
 * created, initialised audio player for the app.
 */
package com.garvador.school_youban.base

import android.app.Application
import com.blankj.utilcode.util.Utils
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager

/**
 * The application: initialises utilcode and the audio SDK, and holds the one audio player.
 */
class YBApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // Must come first: getPlayer() takes its context from Utils.getApp().
        Utils.init(this)
        CommonRequest.getInstanse().init(this, "")
        // Clears any cached player so the call below fetches and initialises one for this
        // application.
        player = null
        getPlayer()
    }

    companion object {
        private var player: XmPlayerManager? = null

        @JvmStatic
        fun getPlayer(): XmPlayerManager =
            player ?: XmPlayerManager.getInstance(Utils.getApp()).also {
                it.init()
                player = it
            }
    }
}
