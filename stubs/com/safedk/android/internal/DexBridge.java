// Stand-in for the SafeDK ad-monitoring SDK's start-up hook: it monitors nothing here.
package com.safedk.android.internal;

import android.app.Application;

public final class DexBridge {

    private DexBridge() {
    }

    public static void appClassOnCreateBefore(Application application) {
    }
}
