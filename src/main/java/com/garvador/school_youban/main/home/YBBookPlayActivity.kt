/*
 * Plays the audio lessons of one textbook level and lists app groups beneath them. requestToInfo
 * fetches the book detail, flattens it into moduleList as header rows (type 0, added only when
 * version is empty) and lesson rows (type 1), then fetches the app groups. When both requests
 * succeed, the first lesson becomes currentLesson and startToPlay(0) plays it. startToPlay moves
 * the selection through moduleList with wrap-around, builds the audio URL and prepares the one
 * MediaPlayer asynchronously; the prepared listener starts playback and the completion listener
 * advances or repeats. currentLesson is the state shared by the adapter highlight, the click
 * handlers and startToPlay.
 */
package com.garvador.school_youban.main.home

import android.media.MediaPlayer
import android.widget.ImageView
import android.widget.SeekBar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bumptech.glide.Glide
import com.garvador.school_youban.R
import com.garvador.school_youban.base.YBBaseActivity
import com.garvador.school_youban.config.Api
import com.garvador.school_youban.main.home.model.YBBookDetailM
import com.garvador.school_youban.main.tab_fragment.model.YBHomeAdapterEntity
import com.garvador.school_youban.main.tab_fragment.model.YBHomeAppsM
import com.garvador.school_youban.utils.showError
import com.garvador.school_youban.utils.startActivityByKeyCode
import com.garvador.school_youban.utils.toGrade
import com.garvador.school_youban.utils.YBStorage
import com.garvador.school_youban.utils.network.Network
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_book_play.*
import java.util.concurrent.TimeUnit

class YBBookPlayActivity : YBBaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_book_play

    private lateinit var mAppAdapter: BaseQuickAdapter<YBHomeAppsM, BaseViewHolder>
    private lateinit var mBookAdapter: BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>

    /**
     * When true, the completion listener passes 0 to startToPlay and replays the same lesson;
     * otherwise it passes 1 and advances. Taps on iv_circle toggle it.
     */
    private var isOne: Boolean = false

    /**
     * An empty version selects the cn cover images, the Chinese detail endpoint, the header rows
     * and the chineseBooks audio folder; any other value selects the English ones.
     */
    private var version: String = ""
    private var grade: String = ""
    private var level: String = ""

    /**
     * Positions in this list are the lesson adapter's positions, so an index found here is also
     * used as a scroll position.
     */
    private val moduleList = arrayListOf<YBHomeAdapterEntity>()
    private var currentLesson: YBBookDetailM.Words? = null
    private val appList = arrayListOf<YBHomeAppsM>()

    override fun initView() {
        super.initView()

        // A missing extra becomes an empty string, so an intent without VERSION takes the
        // empty-version path everywhere.
        version = intent?.getStringExtra("VERSION") ?: ""
        grade = intent?.getStringExtra("GRADE") ?: ""
        level = intent?.getStringExtra("LEVEL") ?: ""

        iv_cover.setImageResource(
            if (version.isEmpty()) R.drawable.icon_audio_cover_cn
            else R.drawable.icon_audio_cover_en
        )
        iv_round.setImageResource(
            if (version.isEmpty()) R.drawable.icon_audio_circle_cn
            else R.drawable.icon_audio_circle_en
        )

        requestToInfo()

        tv_nav_title.text = "${grade.toGrade()}${level}"

        iv_nav_back.setOnClickListener { finish() }

        setupAdapter()
        setupPlayer()

        iv_next.setOnClickListener { startToPlay(1) }

        iv_last.setOnClickListener { startToPlay(-1) }

        iv_circle.setOnClickListener {
            isOne = !isOne
            iv_circle.setImageResource(
                if (isOne) R.drawable.icon_audio_4
                else R.drawable.icon_audio_5
            )
        }

        iv_play.setOnClickListener {
            if (mMediaPlayer.isPlaying) {
                isPlayer = false
                mMediaPlayer.pause()
                iv_play.setImageResource(R.drawable.icon_audio_play)
            } else {
                mMediaPlayer.start()
                isPlayer = true
                iv_play.setImageResource(R.drawable.icon_audio_pause)
            }
        }

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                isTouch = true
            }

            // Progress is in milliseconds because the timer sets max to the player's duration, so
            // it can go straight to seekTo.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                mMediaPlayer.seekTo(seekBar?.progress ?: 0)
                isTouch = false
            }

        })
    }

    /**
     * The player is created on first access and released in onDestroy, so nothing may touch it
     * after that.
     */
    private val mMediaPlayer: MediaPlayer by lazy { MediaPlayer() }
    private var isPlayer: Boolean = false
    private var isTouch: Boolean = false

    private fun setupPlayer() {
        // startToPlay only calls prepareAsync, so playback of each track begins here, once
        // preparation finishes.
        mMediaPlayer.setOnPreparedListener { mp ->
            mp.start()
        }

        // A track that fails to load resets the player and shows the play icon; left unhandled,
        // the player would report completion and the listener below would start the next track.
        mMediaPlayer.setOnErrorListener { mp, _, _ ->
            mp.reset()
            isPlayer = false
            iv_play.setImageResource(R.drawable.icon_audio_play)
            true
        }

        // A finished track either repeats (isOne) or moves to the next lesson, wrapping to the
        // first after the last.
        mMediaPlayer.setOnCompletionListener {
            startToPlay(if (isOne) 0 else 1)
        }

        // The ticks are delivered on the main thread, so the views can be set directly, and
        // bindToLifecycle ends the subscription with the activity.
        Observable.interval(1000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .bindToLifecycle(this)
            .subscribe {
                if (mMediaPlayer.isPlaying) {
                    // Duration in whole seconds, formatted as hours, minutes and seconds: 3725000
                    // ms gives 3725 s, shown as 01:02:05. The label shows the track length, not
                    // the elapsed time.
                    val time = mMediaPlayer.duration / 1000
                    tv_time.text = String.format("%02d:%02d:%02d",
                        time / 3600, (time % 3600) / 60, time % 60)

                    // While the thumb is being dragged, the timer leaves the seek bar alone so it
                    // does not jump back under the user's finger.
                    if (!isTouch) {
                        seekBar.max = mMediaPlayer.duration
                        seekBar.progress = mMediaPlayer.currentPosition
                    }
                }
            }
    }

    private fun stopToPlay() {
        isPlayer = false
        mMediaPlayer.stop()
        mMediaPlayer.reset()
        iv_play.setImageResource(if (isPlayer) R.drawable.icon_pause else R.drawable.icon_play)
    }

    /**
     * Returns the first row whose data equals currentLesson, or -1 when there is none, for example
     * when currentLesson is null.
     */
    private fun getCurrentIndex(): Int {
        moduleList.forEachIndexed { index: Int, ybHomeAdapterEntity: YBHomeAdapterEntity ->
            if (currentLesson == ybHomeAdapterEntity.data) return index
        }
        return -1
    }

    /**
     * value is the step: 1 for next, -1 for previous, 0 to play the current selection. With rows
     * [H, L1, L2, H, L4] and L2 selected, value 1 lands on the header at 3, then steps on to L4 at
     * 4. From L4, value 1 gives 5, which equals the size, so it wraps to L1. From L1, value -1
     * lands on the header at 0, steps to -1 and wraps to L4.
     */
    private fun startToPlay(value: Int) {
        isPlayer = true
        iv_play.setImageResource(if (isPlayer) R.drawable.icon_audio_pause else R.drawable.icon_audio_play)

        val c = getCurrentIndex()
        LogUtils.e("c = $c")
        var index = c + value
        LogUtils.e("c = $index")
        // Because c is at least -1 and value is between -1 and 1, the index only falls outside the
        // list by one step, at size or below zero. Those two cases wrap to the first or last
        // lesson row.
        index = when {
            index == moduleList.size -> {
                LogUtils.e("==>1")
                currentLesson = moduleList.firstOrNull { it.type == 1 }?.data as? YBBookDetailM.Words

                // return@forEachIndexed only skips the current element; the i == -1 guard is what
                // keeps the first match. i stays -1 when there are no lesson rows.
                var i = -1
                moduleList.forEachIndexed { changeIndex, ybHomeAdapterEntity ->
                    if (i == -1 && ybHomeAdapterEntity.data == currentLesson) {
                        i = changeIndex
                        return@forEachIndexed
                    }
                }
                i
            }
            index < 0 -> {
                LogUtils.e("==>2")
                currentLesson =
                    moduleList.lastOrNull { it.type == 1 }?.data as? YBBookDetailM.Words

                var i = -1
                moduleList.forEachIndexed { changeIndex, ybHomeAdapterEntity ->
                    if (i == -1 && ybHomeAdapterEntity.data == currentLesson) {
                        i = changeIndex
                        return@forEachIndexed
                    }
                }
                i
            }
            else -> {
                // Only Chinese books add type 0 header rows, so English lists always take the
                // plain path. With no lesson row at all, the index stays on the header.
                if (moduleList[index].type != 1 && moduleList.any { it.type == 1 }) {
                    LogUtils.e("==>3")
                    // step past unit headers, wrapping around at both ends
                    while (true) {
                        // The loop ends because the any() check above guarantees at least one
                        // lesson row.
                        index += value

                        if (index < 0) {
                            index = moduleList.size - 1
                        } else if (index >= moduleList.size) {
                            index = 0
                        }

                        if (moduleList[index].type == 1) {
                            break
                        }
                    }
                }

                // When the index still rests on a header (the list has no lessons), currentLesson
                // is left unchanged.
                if (moduleList[index].type == 1) {
                    currentLesson = moduleList[index].data as? YBBookDetailM.Words
                }

                index
            }
        }

        // A missing extension is appended, so "u1/a" becomes "u1/a.mp3".
        var url = currentLesson?.audio ?: ""
        if (!url.endsWith(".mp3")) {
            url += ".mp3"
        }

        // Paths beginning with "/" go through Api.imageUrl; other names are resolved under the
        // book folder chosen by version.
        url =
            if (url.startsWith("/")) Api.imageUrl(url)
            else if (version.isEmpty()) "https://audio.example/H5/video/chineseBooks/$url"
            else "https://audio.example/H5/video/englishBooks/$url"

        LogUtils.e(url)

        // MediaPlayer accepts setDataSource only in the Idle state, and reset returns it there
        // from whatever state the previous track left it in.
        mMediaPlayer.reset()
        mMediaPlayer.setDataSource(url)
        mMediaPlayer.prepareAsync()

        // Rebinds every row so convert moves the highlight to the new currentLesson.
        mBookAdapter.notifyDataSetChanged()

        rcv_lessons.scrollToPosition(index)
    }

    override fun onDestroy() {
        super.onDestroy()
        mMediaPlayer.stop()
        mMediaPlayer.release()
    }

    /**
     * Leaving the screen pauses playback and shows the play icon; returning to it does not resume
     * playback.
     */
    override fun onStop() {
        super.onStop()
        if (mMediaPlayer.isPlaying) {
            mMediaPlayer.pause()
            isPlayer = false
            iv_play.setImageResource(R.drawable.icon_audio_play)
        }
    }

    private fun setupAdapter() {
        mAppAdapter = object : BaseQuickAdapter<YBHomeAppsM, BaseViewHolder>(R.layout.item_home_apps, appList) {
            override fun convert(helper: BaseViewHolder, item: YBHomeAppsM?) {
                bindAppGroup(helper, item) { app ->
                    val keyCode = app?.keyCode ?: ""
                    val appId = app?.appKey ?: ""

                    this@YBBookPlayActivity.startActivityByKeyCode(keyCode, appId)
                }
            }
        }

        rcv_apps.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false).apply { setAutoMeasureEnabled(true) }
        mAppAdapter.bindToRecyclerView(rcv_apps)

        // The row type picks the layout: 0 for a unit header, 1 for a lesson row.
        mBookAdapter = object : BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>(moduleList) {
            init {
                addItemType(0, R.layout.item_book_head)
                addItemType(1, R.layout.item_book_list)
            }

            // A lesson is highlighted when its wordsId matches currentLesson's, so the comparison
            // here is by id rather than by object equality.
            override fun convert(helper: BaseViewHolder, item: YBHomeAdapterEntity?) {
                if (item?.type == 0) {
                    val bean = item.data as YBBookDetailM.Modules
                    helper.setText(R.id.tv_name, bean.unitName)
                } else {
                    val words = item?.data as YBBookDetailM.Words

                    helper
                        .setText(R.id.tv_name, words.title)
                        .setTextColor(R.id.tv_name, ColorUtils.getColor(
                            if (words.wordsId == currentLesson?.wordsId) R.color.qmui_btn_blue_text
                            else R.color.text_666))
                        .setImageResource(
                            R.id.iv_status,
                            if (words.wordsId == currentLesson?.wordsId)
                                R.drawable.icon_audio_2 else R.drawable.icon_audio_3
                        )
                }

            }
        }

        rcv_lessons.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mBookAdapter.bindToRecyclerView(rcv_lessons)

        // Only lesson rows respond to taps. The tapped lesson becomes currentLesson, and
        // startToPlay(0) keeps it and starts it from the beginning.
        mBookAdapter.setOnItemClickListener { adapter, view, position ->
            if (moduleList[position].type == 1) {
                currentLesson = moduleList[position].data as YBBookDetailM.Words
                mBookAdapter.notifyDataSetChanged()

                startToPlay(0)

            }
        }
    }

    /**
     * The two requests are chained with flatMap, so the app groups are requested only after the
     * book detail has been turned into rows. On error, the loading state is cleared and the
     * adapters refresh with whatever the lists already hold.
     */
    private fun requestToInfo() {
        showLoading()
        val url = if (version.isEmpty()) Api.getChineseBookSubVersionDetail
        else Api.getEnBookSubVersionDetail

        Network.get(url, mapOf(
            "questionnaireForm.unitLevel" to level,
            "questionnaireForm.grade" to grade,
            "questionnaireForm.version" to version,
            "questionnaireForm.userId" to YBStorage.userId
        ), YBBookDetailM::class.java)
            .flatMap {
                // The list is cleared before any rows are added, so a response without modules
                // leaves it empty.
                moduleList.clear()
                it.checkResult?.resultObject?.moduleList?.forEach {
                    if (version.isEmpty()) {
                        moduleList.add(YBHomeAdapterEntity(0, it))
                    }
                    it.wordsList?.forEach {
                        moduleList.add(YBHomeAdapterEntity(1, it))
                    }
                }

                Network.getList(
                    Api.getAppsMsg, mapOf(
                        "partenCode" to Api.partenCode, "locationLabel" to (if (version.isEmpty()) "kbModuleCh"
                        else "kbModuleEn")
                    ), YBHomeAppsM::class.java)
            }
            .bindToLifecycle(this)
            .subscribe({
                // Only groups whose isShow is "Y" are kept.
                appList.clear()
                it.checkResult?.resultObject?.forEach {
                    if (it.isShow == "Y") {
                        appList.add(it)
                    }
                }

                dismissLoading()

                // The first lesson row becomes the selection, or null when the book has no
                // lessons. startToPlay(0) then plays it straight away.
                currentLesson = moduleList.firstOrNull { it.type == 1 }?.data as? YBBookDetailM.Words

                startToPlay(0)

                mAppAdapter.notifyDataSetChanged()
                mBookAdapter.notifyDataSetChanged()

            }, {
                dismissLoading()
                showError(it.localizedMessage)

                mAppAdapter.notifyDataSetChanged()
                mBookAdapter.notifyDataSetChanged()
            })
    }
}

/**
 * An app group (item_home_apps): the name when isShowName is "Y", the apps in showStyle columns
 * with the picture of that style; a tapped app goes to [appClick]. The home feed and the app
 * group screen show their groups the same way.
 */
fun bindAppGroup(helper: BaseViewHolder, item: YBHomeAppsM?, appClick: (YBHomeAppsM.App?) -> Unit) {
    val rcvApps = helper.getView<RecyclerView>(R.id.rcv_apps)
    helper.setGone(R.id.tv_name, item?.isShowName == "Y").setText(R.id.tv_name, item?.name)

    // The style number is also the grid's column count, so style "3" lays the apps out in three
    // columns. A missing or non-numeric style gives 0.
    val showStyle = item?.showStyle?.toIntOrNull() ?: 0
    rcvApps.layoutManager = GridLayoutManager(rcvApps.context, showStyle, GridLayoutManager.VERTICAL, false).apply {
        setAutoMeasureEnabled(true)
    }

    val adapter = object : BaseQuickAdapter<YBHomeAppsM.App, BaseViewHolder>(
        R.layout.item_home_sub_app_small, item?.appList
    ) {
        override fun convert(helper: BaseViewHolder, app: YBHomeAppsM.App?) {
            // Style "5" shows pic4, the same picture as style "4". Any other style gives an empty
            // path.
            val url = when (item?.showStyle) {
                "1" -> app?.pic1
                "2" -> app?.pic2
                "3" -> app?.pic3
                "4" -> app?.pic4
                "5" -> app?.pic4
                else -> null
            } ?: ""

            val image = helper.getView<ImageView>(R.id.iv_small)
            Glide.with(image).load(Api.imageUrl(url)).into(image)
        }

    }

    // The click looks the app up by position in item.appList, the same list the adapter displays.
    adapter.setOnItemClickListener { adapter, view, position ->
        appClick(item?.appList?.get(position))
    }

    // A new adapter is built each time a group row is bound, so it is attached to that row's inner
    // list here and refreshed.
    adapter.bindToRecyclerView(rcvApps)
    adapter.notifyDataSetChanged()
}
