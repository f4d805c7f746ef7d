/*
 * Gives screens one call that installs a layout Toolbar as the support action bar, so the title
 * and options menu appear on it.
 */
package lib.starter.app;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Base screen of the starter library.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Makes the toolbar this screen's action bar.
     */
    protected void setToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }
}
