// Stand-in for the AppLovin SDK's utilities: sizes in dp and their conversion to pixels.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdkUtils {

    private AppLovinSdkUtils() {
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * A width and height in dp; only the height is read.
     */
    public static final class Size {
        /**
         * No getWidth, unlike AppLovin's Size; the width is discarded.
         */
        private final int height;

        public Size(int width, int height) {
            this.height = height;
        }

        public int getHeight() {
            return height;
        }
    }
}
