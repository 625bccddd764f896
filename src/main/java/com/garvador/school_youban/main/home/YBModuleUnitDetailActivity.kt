/*
 * Plays a unit's video: play() sets the learner count and the path, the prepared listener starts
 * playback, and onStop pauses it.
 */
package com.garvador.school_youban.main.home

import android.widget.MediaController
import com.garvador.school_youban.R
import com.garvador.school_youban.main.home.model.YBModuleUnitInfoM
import kotlinx.android.synthetic.main.activity_module_unit_detail.*

/** A video unit played in a VideoView, with the system media controls. */
class YBModuleUnitDetailActivity : YBUnitDetailBaseActivity() {

    override val playsAudio = false

    override fun getLayoutId(): Int = R.layout.activity_module_unit_detail

    override fun initView() {
        super.initView()
        vv_video.setMediaController(MediaController(this))
        // Setting the path prepares the video asynchronously; playback starts only once the
        // VideoView reports that it is prepared.
        vv_video.setOnPreparedListener { vv_video.start() }
    }

    override fun play(unit: YBModuleUnitInfoM.ColumnUnit) {
        tv_des.text = "${unit.readCount}人学习"
        vv_video.setVideoPath(unit.url)
    }

    override fun onStop() {
        super.onStop()
        // Pauses when the screen is left; nothing here resumes playback on return.
        vv_video.pause()
    }
}
