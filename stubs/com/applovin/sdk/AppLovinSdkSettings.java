// Stand-in for the AppLovin SDK: the settings an SDK instance is made with.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkSettings {

    /**
     * The context is ignored here.
     */
    public AppLovinSdkSettings(Context context) {
    }
}
