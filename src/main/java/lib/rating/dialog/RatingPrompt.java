/*
 * Builds a star-rating dialog in code and routes the answer: the rating bar's listener either goes
 * to the store page or reveals a feedback box and a Submit button, and Submit hands the trimmed
 * text to the listener. The Builder fills the final fields once. show() can be gated by a launch
 * counter kept in private SharedPreferences, so the count survives restarts and every prompt in
 * the app shares it.
 */
package lib.rating.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

/**
 * Asks the user to rate the app. A rating at or above the threshold opens the app's store page;
 * a lower one asks for feedback, which goes to the feedback listener.
 */
public class RatingPrompt {
    /**
     * Preference file and key of the launch counter; renaming either starts the count again from
     * zero.
     */
    private static final String PREFERENCES = "rating_prompt";
    private static final String LAUNCHES = "launches";

    private final Activity activity;
    private final float threshold;
    /**
     * Launch interval; 0 or less skips counting, and show() then opens the dialog every time.
     */
    private final int session;
    private final OnFeedbackSubmitListener feedbackListener;

    private RatingPrompt(Builder builder) {
        activity = builder.activity;
        threshold = builder.threshold;
        session = builder.session;
        feedbackListener = builder.feedbackListener;
    }

    /**
     * With a session n, counts this launch and opens only on every n-th; without one, opens now.
     */
    public void show() {
        // The counter goes up before the check, so the dialog opens on launches n, 2n, 3n and so
        // on; with session 4, counts 1 to 3 return here and count 4 gives 4 % 4 == 0.
        if (session > 0) {
            SharedPreferences preferences =
                    activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            int launches = preferences.getInt(LAUNCHES, 0) + 1;
            preferences.edit().putInt(LAUNCHES, launches).apply();
            if (launches % session != 0) {
                return;
            }
        }

        RatingBar ratingBar = new RatingBar(activity);
        // A step of 1 keeps ratings whole, so the threshold compares against whole stars only.
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        EditText feedback = new EditText(activity);
        feedback.setHint("What should we improve?");
        feedback.setVisibility(View.GONE);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.addView(ratingBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        content.addView(feedback, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("How would you rate this app?")
                .setView(content)
                .setPositiveButton("Submit", null)
                .setNegativeButton("Not now", null)
                .show();
        // Submit appears once a low rating asks for feedback; it closes the dialog itself.
        Button submit = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // getButton returns the button only once the dialog is shown, so it is hidden here, after
        // show(); until then only Not now is offered.
        submit.setVisibility(View.GONE);

        // fromUser is not checked, so a rating set from code routes exactly like a tap. A low
        // rating only reveals the box and button, and picking a high rating afterwards still
        // closes the dialog and goes to the store.
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            if (rating >= threshold) {
                dialog.dismiss();
                openStorePage();
            } else {
                feedback.setVisibility(View.VISIBLE);
                submit.setVisibility(View.VISIBLE);
            }
        });
        // Replacing the button's own click listener drops the dialog's automatic dismiss, so blank
        // or whitespace-only text keeps it open with an error on the field. Dismiss runs before
        // the callback; with a null listener the text is dropped.
        submit.setOnClickListener(v -> {
            String text = feedback.getText().toString().trim();
            if (text.isEmpty()) {
                feedback.setError("Please write your feedback.");
                return;
            }
            dialog.dismiss();
            if (feedbackListener != null) {
                feedbackListener.onFeedbackSubmit(text);
            }
        });
    }

    private void openStorePage() {
        // Store details page for this app's own package; without an app that handles market: URIs
        // the exception becomes a toast rather than a crash.
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "Playstore not found.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Receives the feedback text the user submitted.
     */
    public interface OnFeedbackSubmitListener {
        void onFeedbackSubmit(String feedback);
    }

    /**
     * Only activity is required; unset fields keep Java defaults: threshold 0, session 0 (no
     * launch counting) and a null listener.
     */
    public static class Builder {
        private final Activity activity;
        private float threshold;
        private int session;
        private OnFeedbackSubmitListener feedbackListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * The lowest rating that leads to the store page.
         */
        public Builder threshold(float threshold) {
            this.threshold = threshold;
            return this;
        }

        /**
         * Opens the prompt only on every session-th launch.
         */
        public Builder session(int session) {
            this.session = session;
            return this;
        }

        public Builder onFeedbackSubmit(OnFeedbackSubmitListener feedbackListener) {
            this.feedbackListener = feedbackListener;
            return this;
        }

        public RatingPrompt build() {
            return new RatingPrompt(this);
        }
    }
}
