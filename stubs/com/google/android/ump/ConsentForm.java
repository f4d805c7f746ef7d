// Stand-in for Google's User Messaging Platform: the consent form's listener type.
package com.google.android.ump;

/**
 * No show method here.
 */
public final class ConsentForm {

    private ConsentForm() {
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
