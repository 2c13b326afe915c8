package io.fabric.sdk.android;

/**
 * Stand-in for the Fabric logger interface (not served by any registry) that the first commit's DefaultLogger
 * implements: the members it overrides.
 */
public interface Logger {
    boolean isLoggable(String tag, int level);

    void d(String tag, String text, Throwable throwable);

    void v(String tag, String text);

    void d(String tag, String text);

    void i(String tag, String text);

    void w(String tag, String text, Throwable throwable);

    void w(String tag, String text);

    void e(String tag, String text, Throwable throwable);

    void e(String tag, String text);

    void log(int priority, String tag, String text);

    void log(int priority, String tag, String text, boolean forceLog);
}
