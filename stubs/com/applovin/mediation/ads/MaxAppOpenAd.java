// Stand-in for the AppLovin MAX ad SDK: a full-screen ad shown when the app comes to the front.
package com.applovin.mediation.ads;

import android.content.Context;

public class MaxAppOpenAd extends FullscreenAd {

    /**
     * Both arguments are ignored here.
     */
    public MaxAppOpenAd(String adUnitId, Context context) {
    }
}
