// Stand-in for the AppLovin MAX ad SDK (its ad servers can't be reached here): what interstitial
// and app-open ads share. A load reports loaded on the main thread and makes the ad ready; showing
// a ready ad reports displayed, then hidden, and uses it up; showing one that isn't ready fails. A
// destroyed ad reports no more.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

abstract class FullscreenAd {
    private final MaxAd ad = new MaxAd() {
    };
    private MaxAdListener listener;
    private boolean ready;

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    /**
     * Always loads on the next main-loop turn, never calling onAdLoadFailed as MAX can when no ad
     * is served.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                ready = true;
                listener.onAdLoaded(ad);
            }
        });
    }

    public void destroy() {
        listener = null;
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (!ready) {
            listener.onAdDisplayFailed(ad, new MaxError() {
            });
            return;
        }
        ready = false;
        // Hidden follows at once, with nothing shown.
        listener.onAdDisplayed(ad);
        listener.onAdHidden(ad);
    }
}
