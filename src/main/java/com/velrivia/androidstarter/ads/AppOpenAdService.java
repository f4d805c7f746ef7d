/*
 * Loads Google AdMob app-open ads and shows one whenever the process returns to the foreground.
 * The constructor registers for both activity callbacks and process lifecycle events. The activity
 * callbacks track the current activity; the process ON_START calls showAdIfAvailable. An ad counts
 * as available for four hours after loading. Each show, dismissal or failure clears the ad and
 * starts a new load, and the static isAdShowing flag prevents a second show while one is on
 * screen.
 */
package com.velrivia.androidstarter.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

/** Inspects ad availability and shows fullscreen ad. */
public class AppOpenAdService implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    /**
     * Null until a load succeeds; it is set back to null after each dismissal or failed show so
     * the same ad is never shown twice.
     */
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    /**
     * Activity the ad is shown over, updated on start and resume.
     */
    private Activity currentActivity;

    private Application application;
    private String adUnitId;
    /**
     * Time in milliseconds when the current ad loaded; isAdAvailable compares it with the current
     * time.
     */
    private long loadTime;
    /**
     * Static, so the flag is shared by every instance; it is true from the show callback until
     * dismissal.
     */
    private static boolean isAdShowing = false;

    /**
     * No load happens here; the first ON_START finds no ad and starts one.
     */
    public AppOpenAdService(Application application, String adUnitId) {
        this.application = application;
        this.adUnitId = adUnitId;
        application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    private AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Compares the elapsed time with numHours in milliseconds. With numHours 4, an ad loaded 3
     * hours ago gives 10800000 < 14400000, so true; after 5 hours it gives false.
     */
    private boolean isLoadedWithin( long numHours)
    {
        return (new Date()).getTime() - loadTime < numHours * DateUtils.HOUR_IN_MILLIS;
    }

    public void loadAd() {
        // Skips the request while a fresh ad is already held.
        if (isAdAvailable()) {
            return;
        }

        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                         // A failed load leaves appOpenAd as it was, so the next showAdIfAvailable
                         // tries again.
                         super.onAdFailedToLoad(loadAdError);
                    }

                    @Override
                    public void onAdLoaded(@NonNull AppOpenAd ad) {
                        appOpenAd = ad;
                        // Timestamped here so the four-hour window starts at load, not at request.
                        loadTime = (new Date()).getTime();
                        super.onAdLoaded(ad);
                    }
                };
        AdRequest request = buildAdRequest();
        AppOpenAd.load(
                application, adUnitId, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    public boolean isAdAvailable() {
        return appOpenAd != null && isLoadedWithin(4);
    }


    /**
     * If an ad is showing or none is fresh, it starts a load and returns, so a new ad can appear
     * at a later foreground.
     */
    public void showAdIfAvailable() {
        if (isAdShowing || !isAdAvailable())
        {
            Log.d("AppOpenManager", "Can not show ad.");
            loadAd();
            return;
        }

        Log.d("AppOpenManager", "Will show ad.");

        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {

                        // Clears the used ad and the showing flag, then preloads the next one.
                        appOpenAd = null;
                        isAdShowing = false;

                        loadAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        appOpenAd = null;
                        loadAd();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {

                        isAdShowing = true;
                    }
                };

        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        try {
            // currentActivity is null once an activity has been destroyed and no other has
            // started. Any exception discards the ad and starts a new load.
            appOpenAd.show(currentActivity);
        } catch (Exception e) {
            e.printStackTrace();
            appOpenAd = null;
            loadAd();
        }
    }





    /** LifecycleObserver methods */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Called at each process foreground, after the activity callbacks have set
        // currentActivity.
        showAdIfAvailable();
        Log.d("AppOpenManager", "onStart");
    }

    /** ActivityLifecycleCallback methods */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared when any activity is destroyed, whether or not it was the current one.
        currentActivity = null;
    }



}
