/*
 * Plays one unit's audio with a single MediaPlayer. play() resets the player and prepares the
 * unit's URL asynchronously, and the prepared listener shows the length and starts playback. The
 * play button and onStop pause or resume it, and refreshPlay() keeps the button icon in step with
 * isPlaying.
 */
package com.garvador.school_youban.main.home

import android.media.MediaPlayer
import com.garvador.school_youban.R
import com.garvador.school_youban.config.Api
import com.garvador.school_youban.main.home.model.YBModuleUnitInfoM
import com.garvador.school_youban.utils.loadImageUrl
import com.garvador.school_youban.utils.showError
import kotlinx.android.synthetic.main.activity_module_unit_detail_audio.*

/** An audio unit (unitType 1) played through MediaPlayer, with play/pause. */
open class YBModuleUnitDetailAudioActivity : YBUnitDetailBaseActivity() {

    private val mMediaPlayer = MediaPlayer()
    // Guards start(), because starting a MediaPlayer before preparation finishes puts it in an
    // error state.
    private var prepared = false

    override val playsAudio = true

    override fun getLayoutId(): Int = R.layout.activity_module_unit_detail_audio

    override fun initView() {
        super.initView()
        mMediaPlayer.setOnPreparedListener {
            prepared = true
            // For example, a duration of 185000 ms gives 3 minutes and 5 seconds, shown as
            // "03:05".
            tv_total.text = String.format("%02d:%02d", it.duration / 60000, it.duration / 1000 % 60)
            it.start()
            refreshPlay()
        }
        mMediaPlayer.setOnCompletionListener { refreshPlay() }
        iv_play.setOnClickListener {
            if (mMediaPlayer.isPlaying) mMediaPlayer.pause() else if (prepared) mMediaPlayer.start()
            refreshPlay()
        }
    }

    override fun play(unit: YBModuleUnitInfoM.ColumnUnit) {
        iv_cover.loadImageUrl(Api.imageUrl(unit.unitCovername))
        prepared = false
        // reset() returns the player to idle, so a new data source can be set while an earlier one
        // is still loaded or playing.
        mMediaPlayer.reset()
        try {
            mMediaPlayer.setDataSource(unit.url)
            mMediaPlayer.prepareAsync()
        } catch (e: Exception) {
            showError("音频无法播放")
        }
        refreshPlay()
    }

    private fun refreshPlay() {
        iv_play.setImageResource(if (mMediaPlayer.isPlaying) R.drawable.icon_audio_pause else R.drawable.icon_audio_play)
    }

    override fun onStop() {
        super.onStop()
        if (mMediaPlayer.isPlaying) {
            mMediaPlayer.pause()
            refreshPlay()
        }
    }

    override fun onDestroy() {
        // Releases the native player; it cannot be used after this.
        mMediaPlayer.release()
        super.onDestroy()
    }
}
