/*
 * Filters Android log calls by level: a message is written when its priority is at least logLevel,
 * or when Log.isLoggable enables its tag at that priority, so either test is enough. The
 * two-argument overloads pass a null throwable to the three-argument ones, which make the check
 * and call the matching android.util.Log method. log() writes a raw priority through Log.println,
 * and forceLog skips the check.
 */
package io.fabric.sdk.android;

import android.util.Log;

public class DefaultLogger implements Logger {

  /**
   * The lowest priority written regardless of tag; Log priorities rise from VERBOSE (2) to ERROR
   * (6).
   */
  private int logLevel;

  public DefaultLogger() {
    this.logLevel = Log.INFO;
  }

  public DefaultLogger(int level) {
    this.logLevel = level;
  }

  @Override
  public boolean isLoggable(String tag, int level) {
    // With logLevel INFO (4), a WARN (5) message passes since 4 <= 5, while a DEBUG (3) one fails
    // that test and is written only if Log.isLoggable allows its tag.
    return this.logLevel <= level || Log.isLoggable(tag, level);
  }

  /**
   * Going by the code, the two-argument v logs at VERBOSE, while d logs at DEBUG.
   */
  @Override
  public void v(String tag, String text) {
    v(tag, text, null);
  }

  @Override
  public void d(String tag, String text) {
    d(tag, text, null);
  }

  @Override
  public void d(String tag, String text, Throwable throwable) {
    if (isLoggable(tag, Log.DEBUG)) {
      Log.d(tag, text, throwable);
    }
  }

  public void i(String tag, String text, Throwable throwable) {
    if (isLoggable(tag, Log.INFO)) {
      Log.i(tag, text, throwable);
    }
  }

  @Override
  public void i(String tag, String text) {
    i(tag, text, null);
  }

  public void v(String tag, String text, Throwable throwable) {
    if (isLoggable(tag, Log.VERBOSE)) {
      Log.v(tag, text, throwable);
    }
  }

  @Override
  public void w(String tag, String text, Throwable throwable) {
    if (isLoggable(tag, Log.WARN)) {
      Log.w(tag, text, throwable);
    }
  }

  @Override
  public void w(String tag, String text) {
    w(tag, text, null);
  }

  @Override
  public void e(String tag, String text, Throwable throwable) {
    if (isLoggable(tag, Log.ERROR)) {
      Log.e(tag, text, throwable);
    }
  }

  @Override
  public void e(String tag, String text) {
    e(tag, text, null);
  }

  @Override
  public void log(int priority, String tag, String text) {
    log(priority, tag, text, false);
  }

  @Override
  public void log(int priority, String tag, String text, boolean forceLog) {
    if (forceLog || isLoggable(tag, priority)) {
      // Log.println takes no throwable, so this path never writes a stack trace.
      Log.println(priority, tag, text);
    }
  }
}
