// Stand-in for ExoPlayer 2's SimpleExoPlayer (old API). It decodes and renders nothing: it keeps
// the player's state, and prepare() opens the source on a background thread, then tells the
// listeners on the main looper that it is READY, or gives them the error when it can't be opened.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements ExoPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private int repeatMode = REPEAT_MODE_OFF;
    private int videoScalingMode;
    private float volume = 1f;
    private int windowIndex;
    private long positionMs;
    // Raised by every prepare and stop, so the answer of an older prepare is dropped.
    private int preparation;

    SimpleExoPlayer() {
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(final MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (resetPosition) {
            windowIndex = 0;
            positionMs = 0;
        }
        final int id = ++preparation;
        setPlaybackState(STATE_BUFFERING);
        new Thread(() -> {
            Exception error = null;
            try {
                mediaSource.prepareSource();
            } catch (Exception e) {
                error = e;
            }
            final Exception result = error;
            handler.post(() -> {
                if (id != preparation) return;
                if (result == null) {
                    setPlaybackState(STATE_READY);
                } else {
                    ExoPlaybackException playbackException = new ExoPlaybackException(result);
                    for (EventListener listener : listeners) listener.onPlayerError(playbackException);
                    setPlaybackState(STATE_IDLE);
                }
            });
        }, "SimpleExoPlayer").start();
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        this.playWhenReady = playWhenReady;
        for (EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, playbackState);
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    @Override
    public void seekTo(long positionMs) {
        this.positionMs = positionMs;
    }

    @Override
    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        this.positionMs = positionMs;
    }

    @Override
    public void stop() {
        preparation++;
        setPlaybackState(STATE_IDLE);
    }

    // Drops any pending prepare answer and the listeners; the player is not used again.
    public void release() {
        preparation++;
        listeners.clear();
        playbackState = STATE_IDLE;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setVideoScalingMode(int videoScalingMode) {
        this.videoScalingMode = videoScalingMode;
    }

    private void setPlaybackState(int state) {
        if (playbackState == state) return;
        playbackState = state;
        for (EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, state);
    }
}
