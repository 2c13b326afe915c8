package io.fabric.sdk.android;

import android.util.Log;

/**
 * Writes to android.util.Log, filtered by a minimum level that defaults to INFO.
 */
public class b implements k_2 {

  private int a;

  public b() {
    this.a = Log.INFO;
  }

  public b(int level) {
    this.a = level;
  }

  @Override
  public boolean a(String tag, int level) {
    // Passes when the level meets the threshold or when Log.isLoggable enables the tag, so either
    // one turns output on. For example, with the threshold at INFO, DEBUG passes only through
    // isLoggable.
    return this.a <= level || Log.isLoggable(tag, level);
  }

  /**
   * Going by the code, the two-argument a logs at VERBOSE, while d logs at DEBUG.
   */
  @Override
  public void a(String tag, String text) {
    d(tag, text, null);
  }

  @Override
  public void d(String tag, String text) {
    a(tag, text, null);
  }

  @Override
  public void a(String tag, String text, Throwable throwable) {
    if (a(tag, Log.DEBUG)) {
      Log.d(tag, text, throwable);
    }
  }

  public void c(String tag, String text, Throwable throwable) {
    if (a(tag, Log.INFO)) {
      Log.i(tag, text, throwable);
    }
  }

  @Override
  public void i(String tag, String text) {
    c(tag, text, null);
  }

  public void d(String tag, String text, Throwable throwable) {
    if (a(tag, Log.VERBOSE)) {
      Log.v(tag, text, throwable);
    }
  }

  @Override
  public void b(String tag, String text, Throwable throwable) {
    if (a(tag, Log.WARN)) {
      Log.w(tag, text, throwable);
    }
  }

  @Override
  public void w(String tag, String text) {
    b(tag, text, null);
  }

  @Override
  public void e(String tag, String text, Throwable throwable) {
    if (a(tag, Log.ERROR)) {
      Log.e(tag, text, throwable);
    }
  }

  @Override
  public void e(String tag, String text) {
    e(tag, text, null);
  }

  @Override
  public void a(int priority, String tag, String text) {
    a(priority, tag, text, false);
  }

  @Override
  public void a(int priority, String tag, String text, boolean forceLog) {
    // forceLog skips the level check entirely.
    if (forceLog || a(tag, priority)) {
      Log.println(priority, tag, text);
    }
  }
}
