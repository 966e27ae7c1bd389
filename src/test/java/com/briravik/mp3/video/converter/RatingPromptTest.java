/*
 * Checks the two-stage rating prompt through MainActivity. The prompt's shared preferences are
 * seeded, then the activity is started. The test gives a two-star rating, types feedback and
 * confirms. It then inspects the chooser intent that is started, whose wrapped mail intent must
 * carry the typed text.
 */
package com.briravik.mp3.video.converter;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {

    /** After days of use the prompt shows at start; a low rating with feedback opens the mail chooser. */
    @Test
    public void lowRatingWithFeedbackStartsMailChooser() {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.setUpDevice(app);
        // 4 * 24 * 3600000 ms puts the install date four days back, with 2 launches and 5 events
        // stored. commit writes them synchronously, before the activity reads them.
        app.getSharedPreferences("TwoStageRate", Context.MODE_PRIVATE).edit()
                .putLong("install_date", System.currentTimeMillis() - 4 * 24 * 3600_000L)
                .putInt("launch_count", 2).putInt("event_count", 5).commit();

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling lets the prompt show after the activity starts.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        ((RatingBar) shadowOf(prompt).getView()).setRating(2);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(feedback).getView()).setText("Crashes on long videos");
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The chooser is started from the activity and wraps the mail intent in EXTRA_INTENT.
        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The data is the bare mailto: scheme, and the feedback text travels in EXTRA_TEXT.
        assertEquals("mailto:", mail.getDataString());
        assertEquals("Crashes on long videos", mail.getStringExtra(Intent.EXTRA_TEXT));
        controller.pause().stop().destroy();
    }
}
