/*
 * Keeps one AppLovin MAX app-open ad loaded and shows it each time the process comes to the
 * foreground. The constructor registers with the process lifecycle and starts the first load.
 * ON_START then shows a ready ad, or starts a load when none is ready. The listener reloads after
 * each hide or failed display, so a fresh ad can be waiting for the next start.
 */
package com.velrivia.androidstarter.ads;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinAppOpenAdService  implements MaxAdListener, LifecycleObserver {
    private final MaxAppOpenAd appOpenAd;

    private final Context context;

    public AppLovinAppOpenAdService(Context context, String appOpenUnitId) {
        // The process-level lifecycle sends ON_START when the app as a whole enters the
        // foreground, not for each activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        this.context = context;
        appOpenAd = new MaxAppOpenAd(appOpenUnitId, context);
        appOpenAd.setListener(this);
        appOpenAd.loadAd();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfReady();
    }

    private void showAdIfReady() {
        // Nothing happens until the AppLovin SDK is initialized, so early starts neither show nor
        // load.
        if ( appOpenAd == null || !AppLovinSdk.getInstance( context ).isInitialized() ) return;
        if ( appOpenAd.isReady() )
        {
            appOpenAd.showAd();
        }
        else
        {
            // Not ready, so a load is requested; the ad can then show at a later foreground.
            appOpenAd.loadAd();
        }
    }

    @Override
    public void onAdLoaded(MaxAd ad) {

    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {

    }

    @Override
    public void onAdDisplayed(MaxAd ad) {

    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        appOpenAd.loadAd();
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        appOpenAd.loadAd();
    }

    @Override
    public void onAdClicked(MaxAd ad) {

    }
}
