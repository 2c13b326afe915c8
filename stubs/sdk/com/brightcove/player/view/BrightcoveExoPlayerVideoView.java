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
 * when a video is added, PROGRESS (playheadPosition, duration, in ms) when told to start or pause, and at the
 * end of the video PROGRESS and COMPLETED.
 */
public class BrightcoveExoPlayerVideoView extends FrameLayout {
    private final EventEmitter eventEmitter = new EventEmitter();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable end = this::end;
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
        eventEmitter.emit(EventType.DID_SET_VIDEO, properties);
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
        if (video == null || startedAt >= 0) return;
        startedAt = SystemClock.uptimeMillis();
        emitProgress();
        handler.postDelayed(end, Math.max(0, video.getDuration() - playhead));
    }

    public void pause() {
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
