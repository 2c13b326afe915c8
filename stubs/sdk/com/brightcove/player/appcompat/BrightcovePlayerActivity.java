package com.brightcove.player.appcompat;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.brightcove.player.event.EventType;
import com.brightcove.player.view.BrightcoveExoPlayerVideoView;

/**
 * Stand-in for the Brightcove player's base activity (the player SDK is not served by any registry): tells
 * the player view in its layout when the activity pauses (ACTIVITY_PAUSED).
 */
public class BrightcovePlayerActivity extends AppCompatActivity {

    @Override
    protected void onPause() {
        super.onPause();
        BrightcoveExoPlayerVideoView player = findPlayer(getWindow().getDecorView());
        if (player != null) player.getEventEmitter().emit(EventType.ACTIVITY_PAUSED);
    }

    private static BrightcoveExoPlayerVideoView findPlayer(View view) {
        if (view instanceof BrightcoveExoPlayerVideoView) return (BrightcoveExoPlayerVideoView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                BrightcoveExoPlayerVideoView player = findPlayer(((ViewGroup) view).getChildAt(i));
                if (player != null) return player;
            }
        }
        return null;
    }
}
