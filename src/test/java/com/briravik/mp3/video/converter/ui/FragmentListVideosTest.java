/*
 * Checks, under Robolectric, that rows stored through Repository show on MainActivity's two list
 * tabs with the right texts and in the right order. The test clears the Repository and
 * VideoDatabase singletons, inserts two rows built by row(), builds the activity and switches tabs
 * by clicking navigation items. The lists fill asynchronously, so list() polls until the
 * RecyclerView shows exactly the expected row count. assertRow then reads the output, source and
 * state texts of one row view.
 */
package com.briravik.mp3.video.converter.ui;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briravik.mp3.video.converter.MainActivity;
import com.briravik.mp3.video.converter.R;
import com.briravik.mp3.video.converter.TestSupport;
import com.briravik.mp3.video.converter.datastore.Repository;
import com.briravik.mp3.video.converter.datastore.VideoConverterDbParams;
import com.briravik.mp3.video.converter.datastore.VideoDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FragmentListVideosTest {

    /** Progress lists the active rows, Converted all of them, newest first. */
    @Test
    public void listsTheRowsInsertedThroughTheRepository() {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.setUpDevice(app);
        // The singletons are cleared so that getInstance below builds them for this Application,
        // rather than reusing instances an earlier test left in the static fields.
        TestSupport.resetStatic(Repository.class, "sInstance", null);
        TestSupport.resetStatic(VideoDatabase.class, "sInstance", null);
        // Row a has state 2 and created 1000; row b has state 1 and created 2000. The test expects
        // state 1 to show as Converting and state 2 as Converted.
        Repository.getInstance(app).insertAll(Arrays.asList(
                row("a", "/sdcard/Movies/a.mp4", "/sdcard/VideoConverter/a.aac", 2, 1000),
                row("b", "/sdcard/Movies/b.mp4", "/sdcard/VideoConverter/b.mp3", 1, 2000)));

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.navigation_dashboard).performClick();
        // Only b is active, so this tab is expected to hold exactly one row; a, in state 2, is
        // left out.
        RecyclerView active = list(activity, 1);
        assertRow(active.getChildAt(0), "/sdcard/VideoConverter/b.mp3", "/sdcard/Movies/b.mp4", "Converting");

        activity.findViewById(R.id.navigation_converted).performClick();
        RecyclerView all = list(activity, 2);
        // b was created at 2000, after a at 1000, so it comes first.
        assertRow(all.getChildAt(0), "/sdcard/VideoConverter/b.mp3", "/sdcard/Movies/b.mp4", "Converting");
        assertRow(all.getChildAt(1), "/sdcard/VideoConverter/a.aac", "/sdcard/Movies/a.mp4", "Converted");
        controller.pause().stop().destroy();
    }

    /** The list on screen once it shows the given number of rows. */
    private static RecyclerView list(MainActivity activity, int rows) {
        assertTrue(TestSupport.waitFor(() -> {
            // Looked up on every check, since the list may not exist yet, or may be a new view
            // after the tab switch.
            RecyclerView list = activity.findViewById(R.id.videoList);
            // An exact count: a list that still shows the other tab's rows, or too many rows,
            // keeps the wait going until it gives up and the assertion fails.
            return list != null && list.getChildCount() == rows;
        }, 5000));
        return activity.findViewById(R.id.videoList);
    }

    /**
     * Sets only the fields the screens are checked against; all other fields keep their defaults.
     */
    private static VideoConverterDbParams row(String id, String source, String output, int state, long created) {
        VideoConverterDbParams row = new VideoConverterDbParams();
        row.mConversionId = id;
        row.mSourceUri = source;
        row.mOutputFileName = output;
        row.mState = state;
        row.createdTime = created;
        return row;
    }

    private static void assertRow(View row, String output, String source, String state) {
        assertEquals(output, ((TextView) row.findViewById(R.id.outputFile)).getText().toString());
        assertEquals(source, ((TextView) row.findViewById(R.id.sourceFile)).getText().toString());
        assertEquals(state, ((TextView) row.findViewById(R.id.jobState)).getText().toString());
    }
}
