/*
 * Plays an album's tracks through the player shared via YBApp, fetching the track list page by
 * page with the SDK's CommonRequest. initView reads the album from the intent, requests the first
 * page, attaches a player status listener and a one-second ticker, and wires the controls. Each
 * loaded page is appended to trackList and the whole list is handed to the player, which starts
 * once its service is connected. The track dialog reuses the same request for refresh and
 * load-more. currentIndex is shared by the buttons, the dialog and onPlayStart, which copies it
 * back from the player.
 */
package com.garvador.school_youban.main.listen

import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.garvador.school_youban.R
import com.garvador.school_youban.base.YBApp
import com.garvador.school_youban.base.YBBaseActivity
import com.garvador.school_youban.main.listen.dialog.YBTrackSelectDialog
import com.garvador.school_youban.utils.showError
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack
import com.ximalaya.ting.android.opensdk.model.PlayableModel
import com.ximalaya.ting.android.opensdk.model.album.Album
import com.ximalaya.ting.android.opensdk.model.track.Track
import com.ximalaya.ting.android.opensdk.model.track.TrackList
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class YBAlbumPlayActivity : YBBaseActivity() {
    private var info: Album? = null
    val mMediaPlayer = YBApp.getPlayer()
    val trackList = mutableListOf<Track>()
    private var isPlayer = false
    /**
     * True means single-track loop; toggled by the loop icon, which swaps both the icon and the
     * player's play mode.
     */
    private var isOne = false
    /**
     * True while the user drags the seek bar, so the ticker does not overwrite the thumb position
     * mid-drag.
     */
    private var isTouch = false
    private var statusListener: IXmPlayerStatusListener? = null
    /**
     * Index into trackList of the track to play; it can step out of range and is wrapped only in
     * startToPlay.
     */
    var currentIndex = 0
    var dialog : YBTrackSelectDialog ?= null
    override fun initView() {
        super.initView()
        // A missing extra parses as an empty JSON object, giving an Album with no title or id.
        info = GsonUtils.fromJson(intent.getStringExtra("ALBUM") ?: "{}", Album::class.java)
        findViewById<TextView>(R.id.tv_nav_title).text = ""
        findViewById<TextView>(R.id.tv_title).text = info?.albumTitle
        showLoading()
        requestForList()
        findViewById<ImageView>(R.id.iv_nav_back).setOnClickListener {
            finish()
        }

        setupPlayer()
        // The player is shared: start in list loop, as the loop icon shows.
        mMediaPlayer.playMode = XmPlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP

        findViewById<View>(R.id.line).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_next).setOnClickListener {
            startToPlay(1)
        }
        findViewById<ImageView>(R.id.iv_last).setOnClickListener {
            startToPlay(-1)
        }
        findViewById<ImageView>(R.id.iv_circle).setOnClickListener {
            isOne = !isOne
            findViewById<ImageView>(R.id.iv_circle).setImageResource(
                if (!isOne) R.drawable.icon_album_xunhuan else R.drawable.icon_album_danqu
            )
            mMediaPlayer.playMode = if (isOne) XmPlayListControl.PlayMode.PLAY_MODEL_SINGLE_LOOP else XmPlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP
        }
        findViewById<ImageView>(R.id.iv_play).setOnClickListener {
            if (mMediaPlayer.isPlaying) {
                isPlayer = false
                mMediaPlayer.pause()
                findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.icon_album_play)
            } else {
                mMediaPlayer.play()
                isPlayer = true
                findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.icon_album_pause)
            }
        }
        findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, p1: Int, p2: Boolean) {
                // Progress and max hold milliseconds, copied from the player by the ticker, and
                // the label shows time remaining. Example: max 3 725 000 and progress 125 000 give
                // 3725 − 125 = 3600 s, shown as "01:00:00".
                var progress: Int = (seekBar?.progress ?: 0) / 1000
                val duration: Int = (seekBar?.max ?: 0) / 1000
                val remain = duration - progress
                findViewById<TextView>(R.id.tv_time).text = String.format(
                    "%02d:%02d:%02d",
                    remain / 3600,
                    remain % 3600 / 60,
                    remain % 60
                )
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                isTouch = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // The seek target uses the same millisecond unit the ticker wrote into the bar.
                mMediaPlayer.seekTo(seekBar?.progress ?: 0)
                isTouch = false
            }

        })

        findViewById<ImageView>(R.id.iv_menu).setOnClickListener{
            // A new dialog is built on each tap, given the same trackList object that
            // requestForList appends to, so reloadData can show newly loaded pages.
            dialog = YBTrackSelectDialog(
                this,
                trackList,
                currentIndex
            )
            // Clearing first makes the page number in requestForList fall back to 1.
            dialog?.refreshBlock = {
                trackList.clear()
                requestForList(it)
            }
            dialog?.loadMoreBlock = {
                requestForList(it)
            }
            // The chosen index is set first; startToPlay(0) then plays it without stepping.
            dialog?.complete = {
                currentIndex = it
                startToPlay(0)
            }
            dialog?.show()
        }
    }

    private fun setupPlayer() {
        // Ticks every second on the main thread and is bound to the activity lifecycle, so UI
        // updates stop with the screen.
        Observable.interval(
            1000,
            TimeUnit.MILLISECONDS,
            AndroidSchedulers.mainThread()
        ).bindToLifecycle(this).subscribe {
            if (mMediaPlayer.isPlaying && !isTouch) {
                findViewById<SeekBar>(R.id.seekBar).max = mMediaPlayer.duration
                findViewById<SeekBar>(R.id.seekBar).progress = mMediaPlayer.playCurrPositon
            }
        }

        // The listener is kept in statusListener so onDestroy can detach it from the shared
        // player.
        mMediaPlayer.addPlayerStatusListener(object : IXmPlayerStatusListener {
            override fun onPlayStart() {
                // The player may advance on its own in list loop, so the index is taken back from
                // the player on each start.
                currentIndex = mMediaPlayer.currentIndex
                dialog?.reloadData()
                // Guards the lookup when the player's index lies outside trackList, as after a
                // refresh has cleared it.
                try {
                    Glide.with(findViewById<ImageView>(R.id.iv_cover))
                        .load(trackList[currentIndex].coverUrlLarge)
                        .placeholder(R.drawable.icon_music_bg).into(findViewById<ImageView>(R.id.iv_cover))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onPlayPause() {

                LogUtils.e("onPlayPause")

            }

            override fun onPlayStop() {

                LogUtils.e("onPlayStop")

            }

            override fun onSoundPlayComplete() {
                LogUtils.e("onSoundPlayComplete")
            }

            override fun onSoundPrepared() {
                LogUtils.e("onSoundPrepared")
            }

            override fun onSoundSwitch(p0: PlayableModel?, p1: PlayableModel?) {

            }

            override fun onBufferingStart() {
                LogUtils.e("onBufferingStart")
            }

            override fun onBufferingStop() {
                LogUtils.e("onBufferingStop")
            }

            override fun onBufferProgress(p0: Int) {

            }

            override fun onPlayProgress(p0: Int, p1: Int) {

            }

            override fun onError(exception: XmPlayerException?): Boolean {
                exception?.printStackTrace()
                LogUtils.e("onError")
                return false
            }

        }.also { statusListener = it })
    }

    /**
     * isPlayer is cleared just before, so the icon here is always the play icon.
     */
    private fun stopToPlay() {
        isPlayer = false
        mMediaPlayer.stop()
        findViewById<ImageView>(R.id.iv_play).setImageResource(
            if (isPlayer) R.drawable.icon_album_pause else R.drawable.icon_album_play
        )
    }

    fun startToPlay(next: Int) {
        isPlayer = true
        findViewById<ImageView>(R.id.iv_play).setImageResource(
            if (isPlayer) R.drawable.icon_album_pause else R.drawable.icon_album_play
        )
        // Wraps at both ends. Example with 5 tracks: index 4 plus 1 gives 5, reset to 0; index 0
        // minus 1 gives −1, reset to 4.
        currentIndex += next
        if (currentIndex < 0) currentIndex = trackList.size - 1
        if (currentIndex >= trackList.size) currentIndex = 0
        mMediaPlayer.play(currentIndex)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is shared, so playback is stopped and this screen's listener removed when the
        // screen goes away.
        mMediaPlayer.stop()
        mMediaPlayer.removePlayerStatusListener(statusListener)
    }

    override fun onStop() {
        super.onStop()
        // Leaving the foreground pauses playback and resets the play icon to match.
        if (mMediaPlayer.isPlaying) {
            mMediaPlayer.pause()
            isPlayer = false
            findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.icon_album_play)
        }
    }

    fun requestForList(refresh_layout: SmartRefreshLayout?=null){
        showLoading()
        // Pages of 20 tracks; the next page number follows from how many are already loaded
        CommonRequest.getTracks(mapOf(
            "album_id" to info?.id?.toString(),
            "page" to (trackList.size / 20 + 1).toString(),
            "sort" to "desc",
            "count" to "20"
        ), object : IDataCallBack<TrackList> {
            override fun onSuccess(result: TrackList?) {
                trackList.addAll(result?.tracks ?: mutableListOf())
                refresh_layout?.finishRefresh()
                // A short (or empty) page ends loading more.
                if ((result?.tracks?.size ?: 0) >= 20) {
                    refresh_layout?.finishLoadMore()
                } else {
                    refresh_layout?.finishLoadMoreWithNoMoreData()
                }
                // The full accumulated list is set again each time, keeping currentIndex so the
                // current track's position in the list is unchanged.
                mMediaPlayer.setPlayList(trackList, currentIndex)
                // Until the player service is connected, the start is deferred to a connect
                // listener.
                if (mMediaPlayer.isConnected) {
                    dismissLoading()
                    // Only starts when idle, so loading further pages does not restart the track
                    // already playing.
                    if (!mMediaPlayer.isPlaying) {
                        startToPlay(0)
                    }
                } else {
                    mMediaPlayer.addOnConnectedListerner(object :
                        XmPlayerManager.IConnectListener {
                        override fun onConnected() {
                            // Removes itself so this deferred start runs once per request.
                            mMediaPlayer.removeOnConnectedListerner(this)
                            // trackList is passed again here because more pages may have been
                            // appended before the connection came up.
                            mMediaPlayer.setPlayList(trackList, currentIndex)
                            dismissLoading()
                            if (!mMediaPlayer.isPlaying) {
                                startToPlay(0)
                            }
                        }
                    })
                }
                dialog?.reloadData()
            }

            // Passing false ends the refresh and load-more spinners as failed; the dialog is still
            // reloaded so its state matches the list.
            override fun onError(code: Int, message: String?) {
                dismissLoading()
                showError(message)
                refresh_layout?.finishLoadMore(false)
                refresh_layout?.finishRefresh(false)
                dialog?.reloadData()
            }
        })
    }

    override fun getLayoutId() = R.layout.activity_album_play

}
