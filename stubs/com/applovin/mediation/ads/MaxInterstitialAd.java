// Stand-in for the AppLovin MAX ad SDK: a full-screen ad shown between screens.
package com.applovin.mediation.ads;

import android.app.Activity;

public class MaxInterstitialAd extends FullscreenAd {

    /**
     * Both arguments are ignored here.
     */
    public MaxInterstitialAd(String adUnitId, Activity activity) {
    }
}
