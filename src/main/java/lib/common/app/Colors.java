package lib.common.app;

import com.milevel.otgchecker.R;

/**
 * The app's colours, under the names the shared library code reads.
 */
public final class Colors {
    public static final int colorPrimary = R.color.colorPrimary;

    private Colors() {
    }
}
