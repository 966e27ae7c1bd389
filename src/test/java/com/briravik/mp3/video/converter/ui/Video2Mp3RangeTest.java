package com.briravik.mp3.video.converter.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briravik.mp3.video.converter.MainActivity;
import com.briravik.mp3.video.converter.R;
import com.briravik.mp3.video.converter.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Option 1's range bar: a dragged thumb's values reach the range labels. */
@RunWith(RobolectricTestRunner.class)
public class Video2Mp3RangeTest {

    @Test
    public void draggingTheEndThumbShowsTheNewRange() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.setUpDevice(app);
        File video = TestSupport.makeVideo(new File(Environment.getExternalStorageDirectory(), "clip.mp4"), 10);
        Robolectric.buildContentProvider(ConvertScreensTest.Videos.class).create("test.videos");
        // The file's absolute path follows the authority directly, because getPath() already
        // starts with a slash.
        Uri uri = Uri.parse("content://test.videos" + video.getPath());
        // Robolectric's shadows look up fake media by DataSource. This one matches what a
        // retriever or MediaPlayer given the same context and URI resolves to.
        DataSource source = DataSource.toDataSource(app, uri);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        // MediaInfo takes the duration, 10000 ms, and a preparation delay of 0, so prepareAsync
        // completes without waiting.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(10000, 0));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        RecyclerView options = activity.findViewById(R.id.my_recycler_view);
        // Waits for more than one child, because the option at index 1 is clicked next.
        assertTrue(TestSupport.waitFor(() -> options.getChildCount() > 1, 5000));
        options.getChildAt(1).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // Takes the intent the click started for a result and answers it as though a video had
        // been picked.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(uri));

        assertTrue(TestSupport.waitFor(() -> activity.findViewById(R.id.textView7) != null, 5000));
        // autoplay: the first progress report sets the range to the whole 10 s
        TextView min = activity.findViewById(R.id.textView6);
        TextView max = activity.findViewById(R.id.textView7);
        // The 10000 ms duration, formatted as hours, minutes and seconds, gives 00:00:10.
        assertTrue(TestSupport.waitFor(() -> "00:00:10".contentEquals(max.getText()), 5000));
        View bar = activity.findViewById(R.id.videoRangeBar);
        // The width is 0 until layout runs, and the touch positions below are derived from it.
        assertTrue(TestSupport.waitFor(() -> bar.getWidth() > 0, 5000));

        // the end thumb, dragged from the right end to the middle: 5 s
        long t = SystemClock.uptimeMillis();
        // With a width of 1000 pixels, middle is 500, half the bar, which the test expects to map
        // to half of 10 s, that is 5 s.
        float y = bar.getHeight() / 2f, middle = bar.getWidth() / 2f;
        // Pressing at width - 1, the last pixel inside the bar, lands on the end thumb, which sits
        // at the right end after autoplay set the full range.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, middle, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, middle, y, 0));
        // The start thumb was not touched, so the minimum stays at zero.
        assertEquals("00:00:00", min.getText().toString());
        assertEquals("00:00:05", max.getText().toString());
        controller.pause().stop().destroy();
    }
}
