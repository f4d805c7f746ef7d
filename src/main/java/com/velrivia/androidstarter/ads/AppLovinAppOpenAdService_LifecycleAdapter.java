/*
 * Dispatches lifecycle events to AppLovinAppOpenAdService without reflection, forwarding only
 * ON_START to its onStart method. When a MethodCallsLogger is supplied, the call goes through only
 * if the logger approves it.
 */
package com.velrivia.androidstarter.ads;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppLovinAppOpenAdService_LifecycleAdapter implements GeneratedAdapter {
  final AppLovinAppOpenAdService mReceiver;

  AppLovinAppOpenAdService_LifecycleAdapter(AppLovinAppOpenAdService receiver) {
    this.mReceiver = receiver;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
      MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    // The receiver has no ON_ANY handler, so the ON_ANY pass does nothing.
    if (onAny) {
      return;
    }
    if (event.equals(Lifecycle.Event.ON_START)) {
      // The logger, when present, lets onStart run only once for a given event.
      if (!hasLogger || logger.approveCall("onStart", 1)) {
        mReceiver.onStart();
      }
    }
  }
}
