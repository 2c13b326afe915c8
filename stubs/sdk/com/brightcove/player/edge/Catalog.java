/*
 * Looks a video up on the Brightcove playback API with an asynchronous OkHttp call and posts its
 * answers to the main looper. The EventEmitter argument is not kept. The Video gets only the id,
 * name, duration, custom fields and the first source's src as url.
 */
package com.brightcove.player.edge;

import android.os.Handler;
import android.os.Looper;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.Video;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Brightcove catalog (the player SDK is not served by any registry): looks a video up with
 * GET https://edge.api.brightcove.com/playback/v1/accounts/{account}/videos/{id} and header BCOV-Policy, reads
 * {"id","name","duration","sources":[{"src","type"}],"custom_fields":{...}} and answers the listener on the
 * main thread: onVideo, or onError for a failed call or an unknown video.
 */
public class Catalog {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String account;
    private final String policy;

    public Catalog(EventEmitter eventEmitter, String account, String policy) {
        this.account = account;
        this.policy = policy;
    }

    public void findVideoByID(String videoId, final VideoListener listener) {
        HttpUrl url = HttpUrl.get("https://edge.api.brightcove.com/playback/v1/accounts/").newBuilder()
                .addPathSegment(account).addPathSegment("videos").addPathSegment(videoId).build();
        final Handler main = new Handler(Looper.getMainLooper());
        CLIENT.newCall(new Request.Builder().url(url).header("BCOV-Policy", policy).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                main.post(() -> listener.onError(String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                if (!response.isSuccessful()) {
                    main.post(() -> listener.onError("HTTP " + response.code() + ": " + body));
                    return;
                }
                try {
                    final Video video = toVideo(new JSONObject(body));
                    main.post(() -> listener.onVideo(video));
                } catch (JSONException e) {
                    main.post(() -> listener.onError(String.valueOf(e.getMessage())));
                }
            }
        });
    }

    private static Video toVideo(JSONObject json) throws JSONException {
        Map<String, Object> properties = new HashMap<>();
        properties.put("id", json.getString("id"));
        properties.put("name", json.optString("name", null));
        properties.put("duration", json.optInt("duration"));
        JSONArray sources = json.optJSONArray("sources");
        if (sources != null && sources.length() > 0) {
            properties.put("url", sources.getJSONObject(0).getString("src"));
        }
        JSONObject customFields = json.optJSONObject("custom_fields");
        if (customFields != null) {
            Map<String, Object> fields = new HashMap<>();
            for (Iterator<String> keys = customFields.keys(); keys.hasNext(); ) {
                String key = keys.next();
                fields.put(key, customFields.get(key));
            }
            properties.put(Video.Fields.CUSTOM_FIELDS, fields);
        }
        return new Video(properties);
    }
}
