/*
 * Ties a BillingConnectionManager to a lifecycle: ON_START calls connect and ON_STOP calls
 * disconnect, so the connection follows the owner's started state. Other events and the onAny pass
 * do nothing.
 */
package com.jalvivo.rxbilling.lifecycle.arch;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class BillingConnectionManager_LifecycleAdapter implements GeneratedAdapter {
  final BillingConnectionManager manager;

  BillingConnectionManager_LifecycleAdapter(BillingConnectionManager manager) {
    this.manager = manager;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
      boolean onAny, MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_START) {
      // A logger, when present, can veto a repeat call of the same method within one dispatch.
      if (!hasLogger || logger.approveCall("connect", 1)) {
        manager.connect();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_STOP) {
      if (!hasLogger || logger.approveCall("disconnect", 1)) {
        manager.disconnect();
      }
      return;
    }
  }
}
