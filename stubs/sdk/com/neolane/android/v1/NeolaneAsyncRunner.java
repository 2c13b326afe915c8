package com.neolane.android.v1;

import android.content.Context;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the Adobe Campaign (Neolane) request runner (the SDK is not served by any registry): sends each
 * request in the background to the hosts the app set, as a form POST: a device registration (token, user key,
 * integration key) to https://{marketingHost}/registration, the receipt or opening of a message (message id,
 * delivery key, event) to https://{trackingHost}/tracking. The listener hears onComplete with the answer, an
 * error status as onNeolaneException, no answer as onIOException.
 */
public class NeolaneAsyncRunner {

    public interface RequestListener {
        void onComplete(String result, Object state);

        void onNeolaneException(NeolaneException exception, Object state);

        void onIOException(IOException exception, Object state);
    }

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Neolane neolane;

    public NeolaneAsyncRunner(Neolane neolane) {
        this.neolane = neolane;
    }

    public void registerDevice(String token, String userKey, Map<String, Object> additionalParams, Context context,
            RequestListener listener) {
        FormBody.Builder form = new FormBody.Builder()
                .add("token", String.valueOf(token))
                .add("userKey", String.valueOf(userKey))
                .add("integrationKey", String.valueOf(neolane.getIntegrationKey()));
        if (additionalParams != null) {
            for (Map.Entry<String, Object> param : additionalParams.entrySet()) {
                form.add(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        send(neolane.getMarketingHost(), "registration", form.build(), listener);
    }

    public void notifyOpening(int messageId, String deliveryKey, RequestListener listener) {
        track(messageId, deliveryKey, "opening", listener);
    }

    public void notifyReceive(int messageId, String deliveryKey, RequestListener listener) {
        track(messageId, deliveryKey, "receive", listener);
    }

    private void track(int messageId, String deliveryKey, String event, RequestListener listener) {
        send(neolane.getTrackingHost(), "tracking", new FormBody.Builder()
                .add("messageId", String.valueOf(messageId))
                .add("deliveryKey", String.valueOf(deliveryKey))
                .add("event", event)
                .build(), listener);
    }

    private void send(String host, String path, FormBody body, final RequestListener listener) {
        Request request = new Request.Builder().url("https://" + host + "/" + path).post(body).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onIOException(e, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String answer = response.body().string();
                if (response.isSuccessful()) listener.onComplete(answer, null);
                else listener.onNeolaneException(new NeolaneException(response.code(), answer), null);
            }
        });
    }
}
