/*
 * Static helper that opens the store's search for one publisher's apps; the private constructor
 * keeps it from being instantiated.
 */
package lib.starter.app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class PlayStoreUtils {

    private PlayStoreUtils() {
    }

    /**
     * Opens the store's list of a publisher's apps. Without a store app the
     * ActivityNotFoundException reaches the caller.
     */
    public static void showMoreAppsFrom(String developer, Activity activity) {
        // Uri.encode escapes spaces and reserved characters so the name stays one query value.
        Uri uri = Uri.parse("market://search?q=pub:" + Uri.encode(developer));
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
