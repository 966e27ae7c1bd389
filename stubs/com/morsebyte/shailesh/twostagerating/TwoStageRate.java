// Stand-in for the TwoStageRate library (com.morsebyte.shailesh.twostagerating): a rating prompt
// shown once the app has been installed long enough, launched and used often enough, followed by a
// request for feedback text.
package com.morsebyte.shailesh.twostagerating;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.RatingBar;

/**
 * Keeps the install date, the launch count and the event count in the app's preferences
 * ("TwoStageRate"). showIfMeetsConditions counts a launch and shows the prompt when all three
 * thresholds are reached. A rating leads to a feedback dialog; the rating and the text go to the
 * listener, and the prompt never shows again. Declining or dismissing restarts the counting where
 * the matching reset setting is on; otherwise the prompt comes back on the next launch.
 */
public class TwoStageRate {
    private static final String PREFS = "TwoStageRate";
    private static final String KEY_INSTALL_DATE = "install_date";
    private static final String KEY_LAUNCHES = "launch_count";
    private static final String KEY_EVENTS = "event_count";
    private static final String KEY_DONE = "rated";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final Context context;
    private final SharedPreferences prefs;
    private int installDays;
    private int launchTimes;
    private int eventsTimes;
    private boolean resetOnDismiss;
    private boolean resetOnFeedBackDeclined;
    private boolean resetOnRatingDeclined;
    private boolean showAppIcon;
    private boolean dismissible = true;
    private FeedbackWithRatingReceivedListener listener;

    private TwoStageRate(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The context must be able to show dialogs (an Activity). */
    public static TwoStageRate with(Context context) {
        return new TwoStageRate(context);
    }

    public TwoStageRate setInstallDays(int days) {
        installDays = days;
        return this;
    }

    public TwoStageRate setLaunchTimes(int times) {
        launchTimes = times;
        return this;
    }

    public TwoStageRate setEventsTimes(int times) {
        eventsTimes = times;
        return this;
    }

    public TwoStageRate resetOnDismiss(boolean reset) {
        resetOnDismiss = reset;
        return this;
    }

    public TwoStageRate resetOnFeedBackDeclined(boolean reset) {
        resetOnFeedBackDeclined = reset;
        return this;
    }

    public TwoStageRate resetOnRatingDeclined(boolean reset) {
        resetOnRatingDeclined = reset;
        return this;
    }

    public TwoStageRate setShowAppIcon(boolean show) {
        showAppIcon = show;
        return this;
    }

    /** When false, back and taps outside do not close the dialogs; only their buttons do. */
    public TwoStageRate setRatePromptDismissible(boolean dismissible) {
        this.dismissible = dismissible;
        return this;
    }

    public TwoStageRate setFeedbackWithRatingReceivedListener(FeedbackWithRatingReceivedListener listener) {
        this.listener = listener;
        return this;
    }

    /** Counts this launch (noting the install date the first time), then shows the prompt if due. */
    public void showIfMeetsConditions() {
        long now = System.currentTimeMillis();
        if (!prefs.contains(KEY_INSTALL_DATE)) {
            prefs.edit().putLong(KEY_INSTALL_DATE, now).apply();
        }
        int launches = prefs.getInt(KEY_LAUNCHES, 0) + 1;
        prefs.edit().putInt(KEY_LAUNCHES, launches).apply();

        long days = (now - prefs.getLong(KEY_INSTALL_DATE, now)) / DAY_MS;
        if (!prefs.getBoolean(KEY_DONE, false) && days >= installDays && launches >= launchTimes
                && prefs.getInt(KEY_EVENTS, 0) >= eventsTimes) {
            showRatingPrompt();
        }
    }

    private void showRatingPrompt() {
        RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("Rate " + context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setMessage("How would you rate this app?")
                .setView(ratingBar)
                .setPositiveButton("Submit", (d, w) -> showFeedbackPrompt(ratingBar.getRating()))
                .setNegativeButton("Not now", (d, w) -> resetIf(resetOnRatingDeclined))
                .setOnCancelListener(d -> resetIf(resetOnDismiss))
                .setCancelable(dismissible);
        if (showAppIcon) {
            builder.setIcon(context.getApplicationInfo().loadIcon(context.getPackageManager()));
        }
        builder.show();
    }

    private void showFeedbackPrompt(float rating) {
        EditText text = new EditText(context);
        text.setHint("Your feedback");
        new AlertDialog.Builder(context)
                .setTitle("Tell us more")
                .setView(text)
                .setPositiveButton("Send", (d, w) -> {
                    prefs.edit().putBoolean(KEY_DONE, true).apply();
                    if (listener != null) {
                        listener.onFeedbackReceived(rating, text.getText().toString());
                    }
                })
                .setNegativeButton("Cancel", (d, w) -> resetIf(resetOnFeedBackDeclined))
                .setOnCancelListener(d -> resetIf(resetOnDismiss))
                .setCancelable(dismissible)
                .show();
    }

    /** Starts the counting over from today: install date now, no launches, no events. */
    private void resetIf(boolean reset) {
        if (reset) {
            prefs.edit().putLong(KEY_INSTALL_DATE, System.currentTimeMillis())
                    .putInt(KEY_LAUNCHES, 0).putInt(KEY_EVENTS, 0).apply();
        }
    }
}
