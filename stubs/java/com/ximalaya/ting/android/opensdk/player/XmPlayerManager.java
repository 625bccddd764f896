// Working replacement of the Ximalaya open SDK's player (no registry serves it): plays a track list
// through android.media.MediaPlayer (each track's play_url_32) with play modes, seek, a connect callback
// and status listeners. Everything runs on the main looper.
package com.ximalaya.ting.android.opensdk.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl.PlayMode;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK, whose manager binds to a separate player service and reports the connection once
 * that binding completes, this one plays through a MediaPlayer in the app process, so init() only
 * sets its flags and posts the connect callbacks to the main looper.
 */
public class XmPlayerManager {
    public interface IConnectListener {
        void onConnected();
    }

    private enum State { IDLE, PREPARING, PREPARED }

    private static XmPlayerManager instance;
    private final Context context;
    private final List<IXmPlayerStatusListener> listeners = new ArrayList<>();
    private final List<IConnectListener> connectListeners = new ArrayList<>();
    private final List<Track> playList = new ArrayList<>();
    private final Runnable progressTick = this::tick;
    private Handler handler;
    private MediaPlayer mediaPlayer;
    private State state = State.IDLE;
    private PlayMode playMode = PlayMode.PLAY_MODEL_LIST;
    private Track current;
    private int currentIndex = -1;
    private boolean playing, startOnPrepared, connected, connecting;

    private XmPlayerManager(Context context) { this.context = context; }

    public static synchronized XmPlayerManager getInstance(Context context) {
        if (instance == null) instance = new XmPlayerManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        return instance;
    }

    /** Connects to the (in-process) player service; the connect callbacks run on the main looper. */
    public void init() {
        if (connected || connecting) return;
        connecting = true;
        main().post(() -> {
            connected = true;
            connecting = false;
            fireConnected();
        });
    }

    public boolean isConnected() { return connected; }

    /** Called once when the player is connected (connecting it first if need be). */
    public void addOnConnectedListerner(IConnectListener listener) {
        if (listener != null && !connectListeners.contains(listener)) connectListeners.add(listener);
        if (connected) main().post(this::fireConnected);
        else init();
    }

    public void removeOnConnectedListerner(IConnectListener listener) { connectListeners.remove(listener); }

    public void addPlayerStatusListener(IXmPlayerStatusListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removePlayerStatusListener(IXmPlayerStatusListener listener) { listeners.remove(listener); }

    public PlayMode getPlayMode() { return playMode; }

    public void setPlayMode(PlayMode playMode) { this.playMode = playMode == null ? PlayMode.PLAY_MODEL_LIST : playMode; }

    /** Sets the list and current index without touching what is playing. */
    public void setPlayList(List<Track> list, int startIndex) {
        playList.clear();
        if (list != null) playList.addAll(list);
        currentIndex = startIndex;
    }

    /** Sets the list and plays startIndex. */
    public void playList(List<Track> list, int startIndex) {
        setPlayList(list, startIndex);
        play(startIndex);
    }

    public void play() {
        if (playing) return;
        if (state == State.PREPARED) start();
        else if (state == State.PREPARING) startOnPrepared = true;
        else play(currentIndex);
    }

    public void play(int index) {
        if (index < 0 || index >= playList.size()) return;
        Track last = current;
        currentIndex = index;
        current = playList.get(index);
        if (last == null || last.getId() != current.getId())
            for (IXmPlayerStatusListener l : listeners()) l.onSoundSwitch(last, current);
        MediaPlayer mp = mediaPlayer();
        mp.reset();
        stopTicks();
        try {
            mp.setDataSource(current.getPlayUrl32());
            state = State.PREPARING;
            startOnPrepared = true;
            for (IXmPlayerStatusListener l : listeners()) l.onBufferingStart();
            mp.prepareAsync();
        } catch (Exception e) {
            mp.reset();
            failed(new XmPlayerException("无法播放: " + current.getPlayUrl32()));
        }
    }

    public void pause() {
        boolean was = playing || (state == State.PREPARING && startOnPrepared);
        if (playing) mediaPlayer.pause();
        playing = false;
        startOnPrepared = false;
        stopTicks();
        if (was) for (IXmPlayerStatusListener l : listeners()) l.onPlayPause();
    }

    public void stop() {
        if (state == State.IDLE) return;
        mediaPlayer.reset();
        state = State.IDLE;
        playing = false;
        startOnPrepared = false;
        stopTicks();
        for (IXmPlayerStatusListener l : listeners()) l.onPlayStop();
    }

    /** Stops quietly, empties the list and drops the MediaPlayer. */
    public void resetPlayer() {
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = null;
        state = State.IDLE;
        playing = false;
        startOnPrepared = false;
        stopTicks();
        playList.clear();
        currentIndex = -1;
        current = null;
    }

    public void playNext() { step(1); }

    public void playPre() { step(-1); }

    public void seekTo(int ms) {
        if (state == State.PREPARED) mediaPlayer.seekTo(ms);
    }

    public boolean isPlaying() { return playing; }

    public int getCurrentIndex() { return currentIndex; }

    /** Milliseconds; the track's own duration until the MediaPlayer knows it. */
    public int getDuration() {
        int d = state == State.PREPARED ? mediaPlayer.getDuration() : 0;
        return d > 0 ? d : current == null ? 0 : current.getDuration() * 1000;
    }

    public int getPlayCurrPositon() { return state == State.PREPARED ? mediaPlayer.getCurrentPosition() : 0; }

    // Manual steps wrap around except in PLAY_MODEL_LIST.
    private void step(int delta) {
        int n = playList.size(), i = currentIndex + delta;
        if (n == 0) return;
        if (i < 0 || i >= n) {
            if (playMode == PlayMode.PLAY_MODEL_LIST) return;
            i = (i + n) % n;
        }
        play(i);
    }

    private MediaPlayer mediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(mp -> {
                state = State.PREPARED;
                for (IXmPlayerStatusListener l : listeners()) l.onBufferingStop();
                for (IXmPlayerStatusListener l : listeners()) l.onBufferProgress(100);
                for (IXmPlayerStatusListener l : listeners()) l.onSoundPrepared();
                if (startOnPrepared) start();
            });
            mediaPlayer.setOnCompletionListener(mp -> completed());
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                mp.reset();
                failed(new XmPlayerException("播放出错: " + what + "/" + extra));
                return true;
            });
        }
        return mediaPlayer;
    }

    private void start() {
        startOnPrepared = false;
        mediaPlayer.start();
        playing = true;
        for (IXmPlayerStatusListener l : listeners()) l.onPlayStart();
        stopTicks();
        main().postDelayed(progressTick, 1000);
    }

    // Single loop replays, list loop wraps, list stops after the last track.
    private void completed() {
        playing = false;
        stopTicks();
        for (IXmPlayerStatusListener l : listeners()) l.onSoundPlayComplete();
        int n = playList.size();
        if (n == 0) return;
        if (playMode == PlayMode.PLAY_MODEL_SINGLE_LOOP) play(currentIndex);
        else if (playMode == PlayMode.PLAY_MODEL_LIST_LOOP) play((currentIndex + 1) % n);
        else if (currentIndex + 1 < n) play(currentIndex + 1);
    }

    private void failed(XmPlayerException e) {
        state = State.IDLE;
        playing = false;
        startOnPrepared = false;
        stopTicks();
        for (IXmPlayerStatusListener l : listeners()) l.onError(e);
    }

    private void tick() {
        if (!playing) return;
        for (IXmPlayerStatusListener l : listeners()) l.onPlayProgress(getPlayCurrPositon(), getDuration());
        main().postDelayed(progressTick, 1000);
    }

    private void stopTicks() { main().removeCallbacks(progressTick); }

    private void fireConnected() {
        List<IConnectListener> waiting = new ArrayList<>(connectListeners);
        connectListeners.clear();
        for (IConnectListener l : waiting) l.onConnected();
    }

    private List<IXmPlayerStatusListener> listeners() { return new ArrayList<>(listeners); }

    private Handler main() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) handler = new Handler(Looper.getMainLooper());
        return handler;
    }
}
