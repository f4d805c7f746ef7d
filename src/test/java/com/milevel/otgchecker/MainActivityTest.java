/*
 * Robolectric tests of the OTG checker's main screen: the launch layout, the USB OTG diagnostic
 * with its delayed result dialog, store links with and without a store app, both routes of the
 * rating prompt and its launch counting, and the back-press confirmation. Delayed work runs by
 * moving the main looper's clock, and dialogs are read as ShadowDialog's latest. Robolectric
 * resets SharedPreferences between tests, so the launch counter starts at zero in each.
 */
package com.milevel.otgchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.velrivia.androidstarter.ads.AppLovinAdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set in setUp so the helpers can reach its package manager and system services.
     */
    private Application app;

    @Before
    public void setUp() {
        // The ad manager is a process-wide singleton; each test is a new process.
        ReflectionHelpers.setStaticField(AppLovinAdManager.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void launchShowsToolbarCardsAndHiddenDetails() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The manifest's application class must be OtgChecker.
        assertTrue(app instanceof OtgChecker);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("OTG Checker", toolbar.getTitle().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.detect).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.appAdLayout).getVisibility());
        // Launching alone runs no diagnostic: the details card stays hidden and shows the
        // placeholder N/A.
        assertEquals(View.GONE, activity.findViewById(R.id.deviceDetailsLayout).getVisibility());
        assertEquals("N/A", text(activity, R.id.productNameTextView));
        assertEquals("N/A", text(activity, R.id.productTypeTextView));
        // Menu items live on the toolbar because it was installed as the action bar.
        assertEquals("More apps", toolbar.getMenu().findItem(R.id.action_moreapps).getTitle());
    }

    @Test
    public void otgTestShowsSupportAndFirstDevice() {
        // The feature flag decides supported or not; the UsbManager device list gives the count
        // and details.
        setUsbHost(true);
        // The builder carries manufacturer and product names, which the details card shows after
        // the test.
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 1, 2, 0, 0, 0, "Acme",
                "Flash Drive", "1.0", new UsbConfiguration[0], "1", false, false, false, false,
                false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
        // true grants permission for the device, so the activity can read it with no permission
        // prompt.
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        activity.findViewById(R.id.detect).performClick();
        // Right after the click only the progress dialog is up; the result comes after the delay.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        assertEquals("Running diagnostics ...", shadowOf((ProgressDialog) progress).getMessage());

        // Two seconds of looper time runs the posted result, which closes the progress dialog and
        // shows the result dialog.
        AlertDialog result = resultAfterTwoSeconds();
        assertEquals("OTG Checker", ((TextView) result.findViewById(androidx.appcompat.R.id.alertTitle)).getText());
        assertEquals("This device supports USB OTG (on-the-go).", message(result));
        assertFalse(progress.isShowing());
        // With one device the count reads 1, its product name fills the name field and its
        // manufacturer the type field.
        assertEquals("1 device(s) connected", text(activity, R.id.testResultTextView));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.deviceDetailsLayout).getVisibility());
        assertEquals("Flash Drive", text(activity, R.id.productNameTextView));
        assertEquals("Acme", text(activity, R.id.productTypeTextView));
    }

    @Test
    public void otgTestWithoutDevicesHidesDetails() {
        setUsbHost(true);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.detect).performClick();
        resultAfterTwoSeconds();
        assertEquals("0 device(s) connected", text(activity, R.id.testResultTextView));
        // With host support but no devices the count reads 0 and the card stays hidden with
        // placeholder text.
        assertEquals(View.GONE, activity.findViewById(R.id.deviceDetailsLayout).getVisibility());
        assertEquals("N/A", text(activity, R.id.productNameTextView));
    }

    @Test
    public void otgTestWithoutUsbHostThenTestAgainAndOkay() {
        setUsbHost(false);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.detect).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        AlertDialog first = resultAfterTwoSeconds();
        assertEquals("This device does not support USB on-the-go (OTG).", message(first));
        // Without host support the count line stays empty.
        assertEquals("", text(activity, R.id.testResultTextView));

        // Positive reruns the test: the same progress dialog shows again, and after another delay
        // a new result dialog takes over.
        click(first, DialogInterface.BUTTON_POSITIVE);
        assertTrue(progress.isShowing());
        AlertDialog second = resultAfterTwoSeconds();
        assertNotSame(first, second);

        // Negative only closes the dialog; the activity keeps running.
        click(second, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(second.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void rotationDuringDiagnosticsShowsNoResultOnTheOldScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.detect).performClick();
        // Recreating during the delay leaves the old instance's result pending; after the delay
        // the latest dialog must still be a progress dialog, so no result shows on the old screen.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void promoCardOpensStorePageOrTellsThereIsNoStore() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.appAdLayout).performClick();
        // With unresolved intents allowed, the click just records the started intent for another
        // package's details page.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=com.milevel.usbhostmanager", started.getDataString());

        // checkActivities(true) makes startActivity throw ActivityNotFoundException for unresolved
        // intents, so the second click covers the no-store path.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.appAdLayout).performClick();
        assertEquals("Couldn't find PlayStore on this device", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreAppsOpensPublisherPageOrTellsThereIsNoStore() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // clickMenuItem returns whether the activity handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_moreapps));
        assertEquals("market://search?q=pub:VelriVia",
                shadowOf(activity).getNextStartedActivity().getDataString());

        shadowOf(app).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.action_moreapps);
        // The missing store surfaces as this toast, so the exception is caught on the way.
        assertEquals("Playstore not found.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lowRatingAsksForFeedbackAndRefusesEmptyText() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        View content = prompt.getWindow().getDecorView();
        // Two stars is below the threshold, so the prompt stays open and reveals the feedback box.
        find(content, RatingBar.class).setRating(2f);
        EditText feedback = find(content, EditText.class);
        assertEquals(View.VISIBLE, feedback.getVisibility());

        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(prompt.isShowing());
        assertNotNull(feedback.getError());

        feedback.setText("A dark theme, please");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(prompt.isShowing());
        // The menu route's listener shows this snackbar, and no activity starts, so a low rating
        // never reaches the store.
        assertEquals("Thank you.", snackbarText(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void highRatingOpensTheAppsStorePage() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // Three stars meets the threshold; setRating alone closes the prompt and opens this app's
        // store page.
        find(prompt.getWindow().getDecorView(), RatingBar.class).setRating(3f);
        assertFalse(prompt.isShowing());
        assertEquals("market://details?id=com.milevel.otgchecker",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void launchPromptOpensOnEveryFourthLaunch() {
        // All launches share the stored counter; counts 1 to 3 leave a remainder against 4, so no
        // dialog opens.
        for (int launch = 1; launch <= 3; launch++) {
            Robolectric.setupActivity(MainActivity.class);
            assertNull(ShadowDialog.getLatestDialog());
        }
        // The fourth launch gives 4 % 4 == 0 and opens the prompt, whose listener shows a
        // different snackbar from the menu route.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        View content = prompt.getWindow().getDecorView();
        find(content, RatingBar.class).setRating(1f);
        find(content, EditText.class).setText("Crashes on start");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Thanks for your submission.", snackbarText(activity));
    }

    @Test
    public void backAsksBeforeLeaving() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Back asks first; negative keeps the activity, positive finishes it.
        activity.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to leave OTG Checker?", message(ask));
        click(ask, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    private void setUsbHost(boolean supported) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, supported);
    }

    /**
     * idleFor moves the main looper's clock and runs everything due within two seconds, covering
     * the diagnostic's delay, after which the latest dialog is the result.
     */
    private static AlertDialog resultAfterTwoSeconds() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** A dialog button's listener runs from the main looper's queue. */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idling first lets the queued snackbar appear before its text view is looked up.
     */
    private static String snackbarText(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return text(activity, com.google.android.material.R.id.snackbar_text);
    }

    /**
     * Depth-first search in child order, checking the root itself first; returns the first view of
     * the type, or null when none matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
