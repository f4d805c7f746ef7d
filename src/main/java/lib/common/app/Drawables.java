package lib.common.app;

import com.milevel.otgchecker.R;

/**
 * The app's drawables, under the names the shared library code reads.
 */
public final class Drawables {
    public static final int ic_launcher = R.drawable.ic_launcher;

    private Drawables() {
    }
}
