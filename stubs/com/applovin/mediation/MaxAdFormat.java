// Stand-in for the AppLovin MAX ad SDK: an ad view's format and size in dp.
package com.applovin.mediation;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdkUtils;

/**
 * Only MREC is defined here; MAX also offers BANNER and LEADER formats.
 */
public final class MaxAdFormat {
    public static final MaxAdFormat MREC = new MaxAdFormat(new AppLovinSdkUtils.Size(300, 250));

    private final AppLovinSdkUtils.Size size;

    private MaxAdFormat(AppLovinSdkUtils.Size size) {
        this.size = size;
    }

    /**
     * A fixed-size format such as MREC keeps its size on every screen.
     */
    public AppLovinSdkUtils.Size getAdaptiveSize(Activity activity) {
        return size;
    }
}
