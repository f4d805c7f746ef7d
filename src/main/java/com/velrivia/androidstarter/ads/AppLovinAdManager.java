/*
 * Manages AppLovin MAX ads for the current activity through one shared instance: Google UMP
 * consent, SDK startup, banner and MREC views, and one interstitial. The usual sequence is
 * requestConsent, which may show the consent form and then starts the SDK and runs the caller's
 * callback, or a direct call to initializeSdk. After that come showBanner or prepareInterstitial,
 * then showInterstitial. Every show or load method returns without action until the initialized
 * flag is true, and while adsDisabled is set. A caller-supplied dismiss callback is held in one
 * field and run exactly once, when the interstitial closes, fails or is skipped, so the caller can
 * continue its flow.
 */
package com.velrivia.androidstarter.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.applovin.sdk.AppLovinSdkUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppLovinAdManager {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AppLovinAdManager instance;

    private Activity activity;
    /**
     * One live MaxAdView per ad unit id; showBanner replaces the entry and destroyAdView destroys
     * and removes it.
     */
    private Map<String, MaxAdView> adViews = new ConcurrentHashMap<>();
    private MaxInterstitialAd interstitialAd;
    /**
     * Counts showInterstitial calls made with random set to true and a ready ad; see
     * showInterstitial for how it gates showing.
     */
    private int impressionCount = 0;
    /**
     * Default gap between shown interstitials in random mode. It must be positive when random mode
     * is used, because it is the divisor of a modulo.
     */
    private int interstitialInterval = 4;
    private boolean adsDisabled = false;
    /**
     * Set by onSdkInitialized, and also set by onConsentResult before it starts the SDK so that a
     * second consent result cannot start the SDK again.
     */
    protected final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Number of consecutive interstitial load failures; it sets the retry delay and is reset to 0
     * on a successful load.
     */
    private int retryAttempt = 0;

    /**
     * Pending callback of the latest showInterstitial call; a later call replaces it before it has
     * run.
     */
    private AdDismissCallback adDismissCallback;
    private ConsentInformation consentInformation;

    private AppLovinAdManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * One instance for the life of the process; each call hands it the caller's activity, so a
     * recreated activity replaces the destroyed one.
     */
    public static AppLovinAdManager getInstance(@NonNull Activity activity) {
        if (instance == null) {
            instance = new AppLovinAdManager(activity);
        }
        instance.activity = activity;
        return instance;
    }

    private int getInterstitialInterval() {
        return interstitialInterval;
    }

    /**
     * Shared end of the consent flow, for both a form result and a failed info update. The SDK
     * starts, and the caller's callback runs once it is up, only if UMP allows ad requests and no
     * start has been claimed yet; otherwise the callback is not run.
     */
    private void onConsentResult(ConsentCallback callback, FormError formError) {
        if (formError != null) {
            Log.w("XxX", String.format("consent %s: %s", formError.getErrorCode(), formError.getMessage()));
        }

        if (consentInformation.canRequestAds() && !initialized.getAndSet(true)) {
            // The method reference adapts the ConsentCallback to the SdkInitCallback that
            // initializeSdk expects.
            initializeSdk(callback::run);
        }
    }

    private void showConsentForm(ConsentCallback callback) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                activity,
                formError -> onConsentResult(callback, formError)
        );
    }

    private void onSdkInitialized(SdkInitCallback callback, AppLovinSdkConfiguration sdkConfiguration) {
        initialized.set(true);
        callback.run();
    }

    /**
     * Runs the pending callback, then drops it so the same callback never runs twice.
     */
    private void clearAdDismissCallback() {
        if (adDismissCallback != null) adDismissCallback.run();
        adDismissCallback = null;
    }

    /**
     * AdvertisingIdClient.getAdvertisingIdInfo blocks and must be called off the main thread; any
     * failure is only logged.
     */
    public static void logAdvertisingId(Context context) {
        try {
            Log.i("XxX", "get: advertisingId: ");
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            Log.i("XxX", "get: advertisingId: " + adInfo.getId());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("XxX", "get: advertisingId: " + e.getMessage());
        }
    }

    /**
     * Does nothing for an unknown id; destroying before removal releases the ad view's resources.
     */
    public void destroyAdView(String adUnitId) {
        MaxAdView maxAdView = adViews.get(adUnitId);

        if (maxAdView != null) {
            maxAdView.destroy();

            adViews.remove(adUnitId);
        }
    }

    /**
     * Fetches the consent status with the under-age tag set to false, and keeps the
     * ConsentInformation so that onConsentResult can check canRequestAds.
     */
    public void requestConsent(ConsentCallback callback, int testGeography, String... extraDeviceIdentifiers) {
        List<String> testDeviceIds = new ArrayList<>(Arrays.asList(
                "B2AE3A02474D5508D67DF7DA1F15F33E",
                "2B0A3B907B37D776F4C14DB867B3A6EC",
                "17A0F5B9D26A49EC46DBD47506164D14"
        ));

        if (extraDeviceIdentifiers != null && extraDeviceIdentifiers.length > 0) {
            testDeviceIds.addAll(Arrays.asList(extraDeviceIdentifiers));
        }

        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(activity);

        // On success the form is shown only if required; on error it is logged and consent given
        // earlier may still allow ads.
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> showConsentForm(callback),
                requestConsentError -> {
                    Log.w("XxX", String.format("requestConsentError %s: %s", requestConsentError.getErrorCode(), requestConsentError.getMessage()));
                    onConsentResult(callback, null);
                }
        );
    }

    /**
     * The mediation provider is set to "max" before initializeSdk, so that it is in place for
     * initialization. The callback runs from the SDK's completion listener.
     */
    public void initializeSdk(SdkInitCallback callback) {
        AppLovinSdk sdk = AppLovinSdk.getInstance(new AppLovinSdkSettings(activity), activity);

        sdk.setMediationProvider("max");

        sdk.initializeSdk(appLovinSdkConfiguration -> onSdkInitialized(callback, appLovinSdkConfiguration));
    }

    /**
     * Uses the activity parameter, not the stored one, to create the view. Any earlier view for
     * the same unit is destroyed first, so repeated calls keep a single view per unit. With ads
     * disabled the container is hidden instead.
     */
    public AppLovinAdManager showBanner(String adUnitId, @NonNull ViewGroup container, MaxAdFormat format, Activity activity) {
        if (!initialized.get()) return this;

        destroyAdView(adUnitId);

        if (adsDisabled) {
            container.setVisibility(View.GONE);
        } else {
            MaxAdView adView = new MaxAdView(adUnitId, format, activity);

            adView.setListener(new MaxAdViewAdListener() {
                @Override
                public void onAdLoaded(@NonNull MaxAd maxAd) {

                }

                @Override
                public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError maxError) {

                }

                @Override
                public void onAdDisplayed(@NonNull MaxAd maxAd) {

                }

                @Override
                public void onAdHidden(@NonNull MaxAd maxAd) {

                }

                @Override
                public void onAdClicked(@NonNull MaxAd maxAd) {

                }

                @Override
                public void onAdExpanded(@NonNull MaxAd maxAd) {

                }

                @Override
                public void onAdCollapsed(@NonNull MaxAd maxAd) {

                }

                @Override
                public void onAdDisplayFailed(@NonNull MaxAd maxAd, @NonNull MaxError maxError) {

                }
            });

            // The format's adaptive height is in dp and is converted to pixels for the layout
            // params. For example, 50 dp at density 2.0 gives 100 px.
            int heightPx = AppLovinSdkUtils.dpToPx(activity, format.getAdaptiveSize(activity).getHeight());

            adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx));

            adView.setBackgroundColor(Color.WHITE);

            container.addView(adView);
            // Registered so that the next showBanner or destroyAdView for this unit can find and
            // destroy it.
            adViews.put(adUnitId, adView);

            adView.loadAd();
        }

        return instance;
    }

    public AppLovinAdManager loadInterstitial(String adUnitId) {
        prepareInterstitial(adUnitId, interstitialInterval);
        return instance;
    }

    /**
     * The interval is stored even when the method returns early. Otherwise any previous
     * interstitial is destroyed, a new one is created for adUnitId, and loading starts at once.
     */
    public AppLovinAdManager prepareInterstitial(String adUnitId, int interval) {
        interstitialInterval = interval;
        if (!initialized.get() || adsDisabled) {
            return instance;
        }

        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = new MaxInterstitialAd(adUnitId, activity);
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(@NonNull MaxAd maxAd) {
                retryAttempt = 0;
            }

            @Override
            public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError maxError) {
                // A failed load releases the waiting caller at once rather than keeping it until a
                // retry succeeds.
                clearAdDismissCallback();

                retryAttempt++;

                // Delay doubles per failure since the last load and caps at 2^6: attempts 1, 2, 3
                // wait 2, 4, 8 s; attempt 6 and later wait 64 s.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

                // The Handler binds to the looper of the thread running this listener; the retry
                // reloads whatever ad the interstitialAd field holds at that time.
                new Handler().postDelayed(this::retryLoadInterstitial, delayMillis);
            }

            private void retryLoadInterstitial() {
                interstitialAd.loadAd();
            }

            @Override
            public void onAdDisplayed(@NonNull MaxAd maxAd) {

            }

            @Override
            public void onAdHidden(@NonNull MaxAd maxAd) {
                // Starts loading the next ad before releasing the caller, so an ad can be ready
                // for the next show.
                interstitialAd.loadAd();
                clearAdDismissCallback();
            }

            @Override
            public void onAdClicked(@NonNull MaxAd maxAd) {

            }

            @Override
            public void onAdDisplayFailed(@NonNull MaxAd maxAd, @NonNull MaxError maxError) {
                interstitialAd.loadAd();
                clearAdDismissCallback();
            }
        });

        interstitialAd.loadAd();

        return instance;
    }

    public AppLovinAdManager showMrec(String adUnitId, @NonNull ViewGroup container, Activity activity) {
        return showBanner(adUnitId, container, MaxAdFormat.MREC, activity);
    }

    public AppLovinAdManager setInterstitialInterval(int interval) {
        interstitialInterval = interval;
        return instance;
    }

    /**
     * Stores the callback first, so every path below either runs it now or leaves it for the ad's
     * hidden or failed listener.
     */
    public void showInterstitial(boolean random, AdDismissCallback callback) {
        adDismissCallback = callback;

        if (adsDisabled || !initialized.get()) {
            clearAdDismissCallback();
            return;
        }

        if (interstitialAd == null) {
            clearAdDismissCallback();
            return;
        }

        // If the ad is not ready, showAd is still called and the callback runs immediately instead
        // of waiting for a dismissal.
        if (interstitialAd.isReady()) {
            if (random) {
                // With the default interval 4, calls while impressionCount is 0, 4 and 8 show the
                // ad, and calls at 1 to 3 and 5 to 7 skip it and run the callback. The count then
                // rises either way.
                if (impressionCount % getInterstitialInterval() == 0) {
                    Log.e("XXX", "showInterstitialAd: called show");
                    try {
                        interstitialAd.showAd();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    clearAdDismissCallback();
                }

                impressionCount++;
            } else {
                // In non-random mode every ready ad is shown and impressionCount is left
                // unchanged.
                interstitialAd.showAd();
            }
        } else {
            interstitialAd.showAd();
            clearAdDismissCallback();
        }
    }

    @FunctionalInterface
    public interface SdkInitCallback {
        void run();
    }

    @FunctionalInterface
    public interface AdDismissCallback {
        void run();
    }

    @FunctionalInterface
    public interface ConsentCallback {
        void run();
    }
}
