/*
 * Forwards lifecycle events to AuthAppLifecycleObserver. ON_START calls onEnterForeground and
 * ON_STOP calls onEnterBackground; the onAny pass and every other event do nothing.
 */
package com.elnoro.phoenix.ema;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AuthAppLifecycleObserver_LifecycleAdapter implements GeneratedAdapter {
  final AuthAppLifecycleObserver observer;

  AuthAppLifecycleObserver_LifecycleAdapter(AuthAppLifecycleObserver observer) {
    this.observer = observer;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
      boolean onAny, MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_START) {
      // With no logger the call always runs; with a logger, approveCall can suppress a repeat of
      // the same method within one event dispatch.
      if (!hasLogger || logger.approveCall("onEnterForeground", 1)) {
        observer.onEnterForeground();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_STOP) {
      if (!hasLogger || logger.approveCall("onEnterBackground", 1)) {
        observer.onEnterBackground();
      }
      return;
    }
  }
}
