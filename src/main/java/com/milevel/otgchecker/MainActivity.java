/*
 * Checks whether the device supports USB on-the-go and shows the result in a dialog, with ads
 * around the check. onCreate inflates the layout and requests ad consent, with setupAds as the
 * follow-up that loads ads and creates the app-open ad service. It then builds the progress dialog
 * and wires the buttons. A test shows progress and then an interstitial, whose callback starts a
 * two-second delay ending in showOtgResult. showOtgResult reads the USB host feature, shows the
 * verdict, dismisses progress and, if supported, lists the first attached device. progressDialog
 * is shared across these steps: onDestroy sets it to null, and showOtgResult checks for that.
 */
package com.milevel.otgchecker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.milevel.otgchecker.databinding.ActivityMainBinding;
import com.velrivia.androidstarter.ads.AppLovinAdManager;
import com.velrivia.androidstarter.ads.AppLovinAppOpenAdService;
import com.google.android.material.snackbar.Snackbar;
import com.safedk.android.utils.Logger;

import lib.rating.dialog.RatingPrompt;
import lib.starter.app.BaseActivity;
import lib.starter.app.util.PlayStoreUtils;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainActivity extends BaseActivity {

    /**
     * Created in onCreate and set to null in onDestroy. showProgress, showOtgResult and onDestroy
     * all use it.
     */
    private ProgressDialog progressDialog;
    private ActivityMainBinding binding;

    private void logAdvertisingId() {
        AppLovinAdManager.logAdvertisingId(this);
    }

    private void setupAds() {
        // First Initialize banner ad
        loadBannerAd();
        // A single-thread executor runs the advertising-id logging off the main thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(this::logAdvertisingId);
        // Its thread ends once the lookup is done.
        executor.shutdown();
        // setup ad service
        OtgChecker.adService = new AppLovinAppOpenAdService(this, "YOUR_APP_OPEN_AD_UNIT_ID");
    }

    private void runDiagnostics () {
        startDiagnostics();
    }

    private void onTestClick(View v) {
        showProgress();
        // Diagnostics start only from the callback given to showInterstitial. The progress dialog
        // therefore stays up until that callback's chain reaches showOtgResult.
        AppLovinAdManager.getInstance(this).showInterstitial(false, this::runDiagnostics);
    }

    private void openPlayStore(View v) {

        // The market scheme needs a store app to handle it. Without one, startActivity throws
        // ActivityNotFoundException, which the catch turns into a toast.
        Uri uri = Uri.parse("market://details?id=com.milevel.usbhostmanager");
        try{
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            startActivityLogged(this, i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Couldn't find PlayStore on this device",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called by the launch-time RatingPrompt after feedback is submitted. It shows a snackbar
     * anchored on the detect button.
     */
    private void showSubmitThanks(String feedback) {
        Snackbar.make(binding.detect, "Thanks for your submission.", Snackbar.LENGTH_LONG).show();
    }

    /**
     * The same kind of snackbar, for the prompt opened from the rate menu item.
     */
    private void showRateThanks(String feedback) {
        Snackbar.make(binding.detect, "Thank you.", Snackbar.LENGTH_LONG).show();
    }

    /**
     * Repeats the onTestClick sequence from the result dialog: progress, interstitial, then
     * startDiagnostics in the dismiss callback.
     */
    private void onTestAgain(DialogInterface dialog, int which) {
        showProgress();
        AppLovinAdManager.getInstance(this).showInterstitial(false, new AppLovinAdManager.AdDismissCallback() {
            @Override
            public void run() {
                startDiagnostics();
            }
        });
    }

    private void showOtgResult() {
        // The activity was destroyed during the delay (onDestroy nulls the dialog): no result.
        if (progressDialog == null) {
            return;
        }
        PackageManager packageManager = getApplicationContext().getPackageManager();
        // FEATURE_USB_HOST reports host mode, which an OTG connection needs in order to drive
        // attached devices.
        boolean otgSupported = packageManager.hasSystemFeature(PackageManager.FEATURE_USB_HOST);
        String msg = "This device does not support USB on-the-go (OTG).";
        if (otgSupported) {
            msg = "This device supports USB OTG (on-the-go).";
        }

        // The result dialog is shown before the progress dialog is dismissed. "Test again" reruns
        // the whole flow through onTestAgain.
        new AlertDialog.Builder(this).setTitle(getString(R.string.app_name)).setMessage(msg)
                .setNegativeButton("OKAY", (dialog, which) -> {
                    //do nothing.
                })
                .setPositiveButton("Test again", (dialog, which) -> onTestAgain(dialog, which))
                .show();
        // The progress dialog is dismissed only if it is still showing and the activity is not
        // finishing.
        if (progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
        }

        // Without host support, the device panel stays hidden, as startDiagnostics left it.
        if (otgSupported) {
            updateDeviceInfo();
        }
    }

    private void loadBannerAd() {
        // Besides showing the MREC in adView, this loads the interstitial that test clicks show
        // and sets its interval to 3.
        AppLovinAdManager.getInstance(this)
                .loadInterstitial("YOUR_INTERSTITIAL_AD_UNIT_ID")
                .setInterstitialInterval(3)
                .showMrec("YOUR_MREC_AD_UNIT_ID", findViewById(R.id.adView), this);
    }

    private void showProgress() {
        progressDialog.setMessage("Running diagnostics ...");
        progressDialog.setIndeterminate(true);
        // A non-cancelable dialog cannot be dismissed with back. It closes only in showOtgResult
        // or onDestroy.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void startDiagnostics() {
        setDeviceDetailsVisible(false);
        binding.testResultTextView.setText("");
        // Handler() binds to this thread's looper, the main thread here, so showOtgResult runs on
        // the UI thread about 2000 ms later. The result text and device panel are cleared first,
        // so a retest never shows stale output.
        new Handler().postDelayed(this::showOtgResult, 2000);
    }

    public void updateDeviceInfo() {
        UsbManager usbManager = (UsbManager) getSystemService(USB_SERVICE);
        // getDeviceList maps device names to attached devices. The count line uses the map size,
        // so two devices read "2 device(s) connected" even though only one is detailed below.
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        int countDevice = 0;
        ((TextView)findViewById(R.id.testResultTextView)).setText(String.format("%s device(s) connected", deviceList.size()));
        if (deviceList.isEmpty()) {
            setDeviceDetailsVisible(false);
            return;
        }
        for (UsbDevice usbDevice : deviceList.values()) {
            // The loop breaks once countDevice reaches 1, so only the first value in HashMap
            // iteration order is shown. That order is not defined.
            if (countDevice >= 1) {
                break;
            }
            // The product and manufacturer getters need API 21. Below that, both fields keep the
            // "N/A" set by setDeviceDetailsVisible(false).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ((TextView) findViewById(R.id.productNameTextView)).setText(usbDevice.getProductName());
                ((TextView) findViewById(R.id.productTypeTextView)).setText(usbDevice.getManufacturerName());
            }
            countDevice++;
        }
        setDeviceDetailsVisible(true);
    }

    public void setDeviceDetailsVisible(boolean visible) {
        if (visible) {
            findViewById(R.id.deviceDetailsLayout).setVisibility(View.VISIBLE);
        } else {
            // Hide and make invisible
            findViewById(R.id.deviceDetailsLayout).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.productNameTextView)).setText("N/A");
            ((TextView)findViewById(R.id.productTypeTextView)).setText("N/A");

        }
    }

    private void onLeaveConfirmed(DialogInterface dialog, int which) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of leaving, and only "Leave" finishes the activity.
        new AlertDialog
                .Builder(this)
                .setMessage("Are you sure you want to leave " + getString(R.string.app_name) + "?")
                .setPositiveButton("Leave", (dialog, which) -> onLeaveConfirmed(dialog, which))
                .setNegativeButton("Cancel", (dialog, which) -> {
                    //do nothing
                })
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // setupAds is passed as the callback to run once the consent request completes.
        AppLovinAdManager.getInstance(this).requestConsent(this::setupAds, 2);
        progressDialog = new ProgressDialog(this);

        setToolbar(binding.toolbar);
        binding.detect.setOnClickListener(this::onTestClick);
        binding.appAdLayout.setOnClickListener(this::openPlayStore);
        // Rating
        new RatingPrompt.Builder(this)
                .threshold(3f)
                .session(4)
                .onFeedbackSubmit(this::showSubmitThanks)
                .build()
                .show();

        // The screen starts with the device panel hidden and both fields set to "N/A".
        setDeviceDetailsVisible(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Setting the field to null after dismissing lets a showOtgResult still pending from
        // startDiagnostics see that the activity is gone.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_moreapps:
                try {
                    // Any exception from opening the store listing is caught, printed and reported
                    // with a toast.
                    PlayStoreUtils.showMoreAppsFrom("VelriVia", this);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Playstore not found.", Toast.LENGTH_LONG).show();
                }
                return true;
            case R.id.action_rate:
                // Unlike the prompt built in onCreate, this one sets no session count.
                new RatingPrompt.Builder(this)
                        .threshold(3f)
                        .onFeedbackSubmit(this::showRateThanks)
                        .build()
                        .show();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // Logs the call for SafeDK, then starts the activity if there is an intent
    public static void startActivityLogged(Activity activity, Intent intent) {
        // The log line is written before the null check, so it appears even when no activity is
        // started.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
