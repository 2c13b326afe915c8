package com.logentries.logger;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Logentries Android logger (not served by any registry): sends nothing to a log service, it
 * writes each line to the device log.
 */
public class AndroidLogger {

    /**
     * Every argument, the token included, is ignored here; the Logentries logger uses them to
     * reach its service.
     */
    public static AndroidLogger createInstance(Context context, boolean useHttpPost, boolean useSsl,
            boolean isUsingDataHub, String dataHubAddress, int dataHubPort, String token, boolean logHostName) {
        return new AndroidLogger();
    }

    public void log(String message) {
        Log.i("Logentries", message);
    }
}
