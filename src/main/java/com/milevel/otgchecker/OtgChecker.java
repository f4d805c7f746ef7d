/*
 * Sets up MultiDex for the app and holds the app-open ad service in a static field for
 * MainActivity to set. onCreate logs a line and calls DexBridge.appClassOnCreateBefore before the
 * framework's onCreate. It reaches that onCreate through runSuperOnCreate and superOnCreate.
 */
package com.milevel.otgchecker;

import android.content.Context;
import android.support.multidex.MultiDex;

import androidx.multidex.MultiDexApplication;

import com.velrivia.androidstarter.ads.AppLovinAppOpenAdService;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class OtgChecker extends MultiDexApplication {
    /**
     * Null until MainActivity.setupAds runs after ad consent.
     */
    public static AppLovinAppOpenAdService adService;

    public static void runSuperOnCreate(OtgChecker app) {
        app.superOnCreate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs in attachBaseContext, after super, so secondary dex files are
        // available before onCreate.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        // SafeDK hooks run before the application's own onCreate
        Logger.d("SafeDK|SafeDK: App> Lcom/milevel/otgchecker/OtgChecker;->onCreate()V");
        // This call precedes runSuperOnCreate, so the framework's onCreate runs after it.
        DexBridge.appClassOnCreateBefore(this);
        runSuperOnCreate(this);
    }

    private void superOnCreate() {
        super.onCreate();
    }
}
