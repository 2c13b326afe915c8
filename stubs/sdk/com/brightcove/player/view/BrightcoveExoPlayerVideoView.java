package com.brightcove.player.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventType;
import com.brightcove.player.model.Video;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Brightcove player view (the player SDK is not served by any registry). It shows no picture:
 * it keeps the playhead as time passes and emits the player events in the order a player does: DID_SET_VIDEO
 * once a video is added, PROGRESS (playheadPosition, duration, in ms) when it starts or is paused, and at the
 * end of the video PROGRESS and COMPLETED. Like a player, it sets the video and starts after the call returns
 * (on the main thread's queue), so a start follows the video it was asked to play.
 */
public class BrightcoveExoPlayerVideoView extends FrameLayout {
    private final EventEmitter eventEmitter = new EventEmitter();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable end = this::end;
    private final Runnable play = this::play;
    private Video video;
    private int playhead;
    private long startedAt = -1;

    public BrightcoveExoPlayerVideoView(Context context) {
        super(context);
    }

    public BrightcoveExoPlayerVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventEmitter getEventEmitter() {
        return eventEmitter;
    }

    public void add(Video video) {
        pause();
        this.video = video;
        playhead = 0;
        Map<String, Object> properties = new HashMap<>();
        properties.put("video", video);
        handler.post(() -> eventEmitter.emit(EventType.DID_SET_VIDEO, properties));
    }

    public void seekTo(int position) {
        playhead = position;
        if (startedAt >= 0) {
            startedAt = SystemClock.uptimeMillis();
            handler.removeCallbacks(end);
            handler.postDelayed(end, Math.max(0, video.getDuration() - playhead));
        }
    }

    public void start() {
        handler.post(play);
    }

    private void play() {
        if (video == null || startedAt >= 0) return;
        startedAt = SystemClock.uptimeMillis();
        emitProgress();
        handler.postDelayed(end, Math.max(0, video.getDuration() - playhead));
    }

    public void pause() {
        handler.removeCallbacks(play);
        if (startedAt < 0) return;
        handler.removeCallbacks(end);
        playhead = Math.min(video.getDuration(), playhead + (int) (SystemClock.uptimeMillis() - startedAt));
        startedAt = -1;
        emitProgress();
    }

    private void end() {
        startedAt = -1;
        playhead = video.getDuration();
        emitProgress();
        eventEmitter.emit(EventType.COMPLETED);
    }

    private void emitProgress() {
        Map<String, Object> properties = new HashMap<>();
        properties.put("playheadPosition", playhead);
        properties.put("duration", video.getDuration());
        eventEmitter.emit(EventType.PROGRESS, properties);
    }
}
