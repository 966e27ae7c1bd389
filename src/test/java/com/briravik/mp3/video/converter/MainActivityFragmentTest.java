/*
 * Drives MainActivityFragment end to end in Robolectric with ffmpeg. Device setup and the
 * converter load come first. Test videos are then made on disk and their durations registered with
 * ShadowMediaPlayer. File-picker selections are made by calling the picker's listener through
 * reflection. The checks poll the main looper until the expected toast or output file appears,
 * then probe the output's codec, bit rate and duration.
 */
package com.briravik.mp3.video.converter;

import android.app.Application;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.briravik.mp3.video.converter.ui.ConvertScreensTest;
import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.view.FilePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityFragmentTest {

    /**
     * A caller hosts the screen: convert before a pick reports the missing file; the picked video
     * plays, converts to .m4a, then 2-6 s of it to MP3; a longer video picked next converts whole.
     */
    @Test
    public void convertsThePickedRangeToM4aOrMp3() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.setUpDevice(app);
        // A conversion needs the converter loaded, and loadConverter returns only once it is.
        TestSupport.loadConverter(app);
        File video = TestSupport.makeVideo(new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4"), 8);
        File out = new File(Environment.getExternalStorageDirectory(), "Music");
        out.mkdirs();
        // ShadowMediaPlayer decodes nothing, so the 8000 ms duration must be registered for this
        // data source before the fragment plays it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(video.getPath())),
                new ShadowMediaPlayer.MediaInfo(8000, 0));

        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity activity = controller.get();
        // commitNow attaches the fragment synchronously, so its views exist for the lookups that
        // follow.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new MainActivityFragment()).commitNow();

        // Converting before any video is picked still opens the folder picker. Choosing a folder
        // then gives the missing-file toast.
        activity.findViewById(R.id.convertButton).performClick();
        select(out.getPath());
        assertEquals("Failed to convert: File not exists", ShadowToast.getTextOfLatestToast());
        // This button opens the video picker. Selecting the clip sets the source for the next
        // conversion.
        activity.findViewById(R.id.button).performClick();
        select(video.getPath());
        activity.findViewById(R.id.convertButton).performClick();
        select(out.getPath());

        // The output takes the video's base name in the chosen folder, with .m4a for the first
        // conversion.
        File m4a = new File(out, "clip.m4a");
        // Conversion finishes off the main thread, so the toast is polled for up to 30 s.
        assertTrue(TestSupport.waitFor(() -> "Converted: clip.m4a".equals(ShadowToast.getTextOfLatestToast()), 30000));
        assertTrue(probed(m4a).contains("codec_name=aac"));

        View bar = activity.findViewById(R.id.videoPath);
        // The range bar has no width until layout runs, and the drags need real coordinates on it.
        assertTrue(TestSupport.waitFor(() -> bar.getWidth() > 0, 5000));
        // On the 8 s clip, dragging the left thumb to a quarter and the right thumb from the end
        // to three quarters selects 2 s to 6 s, a 4 s span.
        ConvertScreensTest.drag(bar, ConvertScreensTest.at(bar, 0), ConvertScreensTest.at(bar, 0.25f));
        ConvertScreensTest.drag(bar, ConvertScreensTest.at(bar, 1), ConvertScreensTest.at(bar, 0.75f));
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(2);
        // Idling delivers the spinner's selection callback before convert reads it. Position 2
        // yields the MP3 output checked below.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.convertButton).performClick();
        select(out.getPath());
        File mp3 = new File(out, "clip.mp3");
        // The bit rate is waited for too, since the file can exist before ffmpeg has finished
        // writing it.
        assertTrue(TestSupport.waitFor(() -> mp3.exists() && probed(mp3).contains("bit_rate=192000"), 30000));
        String probe = probed(mp3);
        assertTrue(probe, probe.contains("codec_name=mp3"));
        // 4.0 s within 0.3 s matches the 2-6 s selection.
        assertEquals(4.0, ConvertScreensTest.duration(probe), 0.3);

        // A 12 s clip, so a whole-file conversion is distinguishable from the earlier 4 s range.
        File longer = TestSupport.makeVideo(new File(video.getParentFile(), "long.mp4"), 12);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(longer.getPath())),
                new ShadowMediaPlayer.MediaInfo(12000, 0));
        activity.findViewById(R.id.button).performClick();
        select(longer.getPath());
        // Idling lets the new pick take effect before converting. The 12 s result below shows the
        // 2-6 s range does not carry over.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.convertButton).performClick();
        select(out.getPath());
        // The .mp3 name shows the MP3 choice is still selected for this conversion.
        assertTrue(TestSupport.waitFor(() -> "Converted: long.mp3".equals(ShadowToast.getTextOfLatestToast()), 30000));
        assertEquals(12.0, ConvertScreensTest.duration(probed(new File(out, "long.mp3"))), 0.3);
        controller.pause().stop().destroy();
    }

    /** Chooses the path in the file picker the screen shows. */
    private static void select(String path) throws Exception {
        // The picker keeps its listener in a private field named callbacks. Calling it on the
        // latest dialog acts as if the path had been chosen.
        Field callbacks = FilePickerDialog.class.getDeclaredField("callbacks");
        callbacks.setAccessible(true);
        ((DialogSelectionListener) callbacks.get(ShadowDialog.getLatestDialog())).onSelectedFilePaths(new String[]{path});
    }

    private static String probed(File file) {
        try {
            // Any probe failure, such as a file not written yet, becomes an empty string, so the
            // polled conditions read false instead of throwing.
            return ConvertScreensTest.probe(file);
        } catch (Throwable e) {
            return "";
        }
    }
}
