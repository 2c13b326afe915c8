package com.neolane.android.v1;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for the Adobe Campaign (Neolane) request runner (the SDK is not served by any registry): registers
 * no device and sends no tracking, it writes each request to the device log and tells the listener it is done.
 */
public class NeolaneAsyncRunner {

    public interface RequestListener {
        void onComplete(String result, Object state);

        void onNeolaneException(NeolaneException exception, Object state);

        void onIOException(IOException exception, Object state);
    }

    private final Neolane neolane;

    public NeolaneAsyncRunner(Neolane neolane) {
        this.neolane = neolane;
    }

    public void registerDevice(String token, String userKey, Map<String, Object> additionalParams, Context context,
            RequestListener listener) {
        Log.i("Neolane", "registerDevice " + userKey + " with key " + neolane.getIntegrationKey() + " (stand-in)");
        listener.onComplete(null, null);
    }

    public void notifyOpening(int messageId, String deliveryKey, RequestListener listener) {
        Log.i("Neolane", "notifyOpening " + messageId + " " + deliveryKey + " (stand-in)");
        listener.onComplete(null, null);
    }

    public void notifyReceive(int messageId, String deliveryKey, RequestListener listener) {
        Log.i("Neolane", "notifyReceive " + messageId + " " + deliveryKey + " (stand-in)");
        listener.onComplete(null, null);
    }
}
