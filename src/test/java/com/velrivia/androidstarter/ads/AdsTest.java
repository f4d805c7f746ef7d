/*
 * Robolectric tests of the ad layer: the AppLovinAdManager singleton's consent and SDK setup, the
 * interstitial dismiss callback and show interval, MREC views per unit id, and the app-open
 * service reacting to the process leaving and returning. Private fields are read by reflection,
 * and SDK callbacks run when the main looper idles.
 */
package com.velrivia.androidstarter.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.startup.InitializationProvider;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.milevel.otgchecker.MainActivity;
import com.milevel.otgchecker.OtgChecker;
import com.milevel.otgchecker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * JUnit makes a new test instance for each method, so the count starts at zero in every test.
     */
    private int dismissed;

    @Before
    public void setUp() {
        // The ad manager is a process-wide singleton; each test is a new process.
        ReflectionHelpers.setStaticField(AppLovinAdManager.class, "instance", null);
        // adService is static on the application class, so it is cleared as well.
        OtgChecker.adService = null;
    }

    @Test
    public void startRunsConsentThenSetsUpAdsOnce() throws InterruptedException {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        FrameLayout container = activity.findViewById(R.id.adView);
        // Starting MainActivity must put exactly one ad view in the container, make an
        // interstitial ready and install the app-open service.
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof MaxAdView);
        AppLovinAdManager manager = AppLovinAdManager.getInstance(activity);
        assertTrue(interstitial(manager).isReady());
        // With interval 3 the random path shows only every third ready call.
        assertEquals(3, (int) ReflectionHelpers.getField(manager, "interstitialInterval"));
        assertTrue(OtgChecker.adService instanceof AppLovinAppOpenAdService);

        // Consent asked again: the SDK is not initialised a second time.
        manager.requestConsent(() -> dismissed++, 2);
        idle();
        // Zero means the callback given to this second request never ran.
        assertEquals(0, dismissed);

        // The advertising id lookup runs off the UI thread; without Play services it fails and is logged.
        for (int i = 0; i < 100 && errors().isEmpty(); i++) {
            Thread.sleep(50);
        }
        // Exactly one error under XxX, and its text must not mention the main thread.
        assertEquals(1, errors().size());
        assertFalse(errors().get(0).msg.contains("main thread"));
    }

    @Test
    public void managerMovesToTheRecreatedActivity() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.recreate();
        AppLovinAdManager manager = ReflectionHelpers.getStaticField(AppLovinAdManager.class, "instance");
        // getInstance with the new activity rebinds the same singleton, so it stops holding the
        // destroyed one.
        assertSame(controller.get(), ReflectionHelpers.getField(manager, "activity"));
    }

    @Test
    public void dismissCallbackRunsOnceOnEveryPath() {
        AppLovinAdManager manager = AppLovinAdManager.getInstance(Robolectric.setupActivity(Activity.class));
        // Before initializeSdk the callback still runs at once, so the caller is not left waiting.
        manager.showInterstitial(false, () -> dismissed++);
        assertEquals("not initialised", 1, dismissed);

        manager.initializeSdk(() -> { });
        idle();
        manager.showInterstitial(false, () -> dismissed++);
        assertEquals("no ad", 2, dismissed);

        // The load finishes only on the next idle, so this show finds the ad not ready and display
        // fails.
        manager.loadInterstitial("unit");
        manager.showInterstitial(false, () -> dismissed++);
        assertEquals("not ready, display failed", 3, dismissed);

        // Once idle, the ad is ready; it is shown and hidden before the call returns, leaving it
        // not ready.
        idle();
        manager.showInterstitial(false, () -> dismissed++);
        assertEquals("shown, then hidden", 4, dismissed);
        assertFalse(interstitial(manager).isReady());
    }

    @Test
    public void randomShowsEveryIntervalthReadyCall() {
        AppLovinAdManager manager = AppLovinAdManager.getInstance(Robolectric.setupActivity(Activity.class));
        manager.initializeSdk(() -> { });
        idle();
        manager.loadInterstitial("unit").setInterstitialInterval(3);
        List<Integer> shown = new ArrayList<>();
        // Trace with interval 3: of calls 0 to 6, the ad goes from ready to not ready at 0, 3 and
        // 6, while every call runs the callback, giving 7.
        for (int call = 0; call < 7; call++) {
            // Idling first lets a reload after a shown ad finish, so every call sees a ready ad.
            idle();
            manager.showInterstitial(true, () -> dismissed++);
            if (!interstitial(manager).isReady()) {
                shown.add(call);
            }
        }
        assertEquals(List.of(0, 3, 6), shown);
        assertEquals(7, dismissed);
    }

    @Test
    public void aUnitIdHasOneLiveAdView() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AppLovinAdManager manager = AppLovinAdManager.getInstance(activity);
        FrameLayout container = new FrameLayout(activity);
        manager.showMrec("unit", container, activity);
        assertEquals("not initialised", 0, container.getChildCount());

        manager.initializeSdk(() -> { });
        idle();
        manager.showMrec("unit", container, activity);
        MaxAdView first = (MaxAdView) container.getChildAt(0);
        // A repeat call for the same unit id swaps the view: still one child, but a new instance.
        manager.showMrec("unit", container, activity);
        assertEquals(1, container.getChildCount());
        assertNotSame(first, container.getChildAt(0));
    }

    @Test
    public void appOpenAdShowsWhenTheProcessComesBackElseLoads() {
        // Registering the startup provider runs the androidx startup initializers that
        // ProcessLifecycleOwner needs to report background and foreground.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.milevel.otgchecker.androidx-startup");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AppLovinAppOpenAdService service = OtgChecker.adService;
        MaxAppOpenAd ad = ReflectionHelpers.getField(service, "appOpenAd");
        List<String> events = new ArrayList<>();
        // Wraps the service's listener so events are recorded and still forwarded.
        ad.setListener(recorder(events, service));

        background(controller);
        controller.restart().resume();
        idle();
        // Coming back shows the loaded ad; once hidden, a fresh one loads.
        assertEquals(List.of("displayed", "hidden", "loaded"), events);

        background(controller);
        // Showing in the background uses the ad up before return, so coming back records loads
        // rather than a display.
        ad.showAd();
        events.clear();
        controller.restart().resume();
        idle();
        assertEquals("reloaded after hidden, then loaded at start", List.of("loaded", "loaded"), events);
    }

    private static void background(ActivityController<MainActivity> controller) {
        // Idling one second, past that delay, lets the process owner send its stop event.
        controller.pause().stop();
        // ProcessLifecycleOwner waits 700 ms before it sends ON_STOP.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static MaxAdListener recorder(List<String> events, MaxAdListener service) {
        return new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                events.add("loaded");
                service.onAdLoaded(ad);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                events.add("load failed");
                service.onAdLoadFailed(adUnitId, error);
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                events.add("displayed");
                service.onAdDisplayed(ad);
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                events.add("hidden");
                service.onAdHidden(ad);
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                // Clicks are forwarded but not recorded.
                service.onAdClicked(ad);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                events.add("display failed");
                service.onAdDisplayFailed(ad, error);
            }
        };
    }

    /**
     * Readiness of this private interstitial is how the tests tell that a show happened.
     */
    private static MaxInterstitialAd interstitial(AppLovinAdManager manager) {
        return ReflectionHelpers.getField(manager, "interstitialAd");
    }

    private static List<ShadowLog.LogItem> errors() {
        List<ShadowLog.LogItem> errors = new ArrayList<>();
        // Only error-level entries under XxX are kept; other levels are ignored.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("XxX")) {
            if (item.type == Log.ERROR) {
                errors.add(item);
            }
        }
        return errors;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
