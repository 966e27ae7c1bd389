/*
 * Runs home-screen options 0 to 2 from the picked video through to the file written on disk, using
 * real clips made by TestSupport and checking the results with the ffprobe and ffmpeg command-line
 * tools. Picks are answered with content Uris served by Videos, whose _data column is the Uri's
 * own path, so a screen resolves each pick to the clip on disk. A conversion counts as finished
 * when the CompressWorker notification reads "Video Converted" and the database holds exactly one
 * row, in state 2. A refused conversion leaves a "Converter Failed" title and no row. setUp clears
 * the Repository, database and VideoConverter statics and waits for VideoConverter to load, so
 * each test starts fresh.
 */
package com.briravik.mp3.video.converter.ui;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.easyvideoplayer.EasyVideoPlayer;
import com.briravik.mp3.video.converter.MainActivity;
import com.briravik.mp3.video.converter.R;
import com.briravik.mp3.video.converter.TestSupport;
import com.briravik.mp3.video.converter.datastore.Repository;
import com.briravik.mp3.video.converter.datastore.VideoConverterDbParams;
import com.briravik.mp3.video.converter.datastore.VideoDatabase;
import com.briravik.mp3.video.converter.video.VideoConverter;
import com.briravik.mp3.video.converter.workmanager.CompressWorker;
import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.view.FilePickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Options 0-2 of the home screen, from the picked video to the written file. */
@RunWith(RobolectricTestRunner.class)
public class ConvertScreensTest {

    /** The device's media store: a row's "_data" is the path the Uri names. */
    public static class Videos extends ContentProvider {
        /**
         * onCreate does nothing, since every answer is built per call.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "video/mp4"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Application app;
    private File video, dest;
    private Uri uri;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.setUpDevice(app);
        TestSupport.resetStatic(Repository.class, "sInstance", null);
        TestSupport.resetStatic(VideoDatabase.class, "sInstance", null);
        // Clearing the flag makes VideoConverter load again in this test, and setUp waits for that
        // load below.
        TestSupport.resetStatic(VideoConverter.class, "loaded", false);
        video = TestSupport.makeVideo(new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4"), 10);
        // The folder where each option is expected to write its output.
        dest = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.default_dir_path));
        Robolectric.buildContentProvider(Videos.class).create("test.videos");
        // The clip's absolute path already starts with "/", so it joins straight onto the
        // authority.
        uri = Uri.parse("content://test.videos" + video.getPath());
        DataSource source = DataSource.toDataSource(app, uri);
        // A duration of 10000 ms makes the screens show "Duration: 00:00:10". The media info lets
        // the player prepare the same source.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(10000, 0));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        assertTrue(TestSupport.waitFor(VideoConverter::isLoaded, 10000));
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * clip.m4a already exists, yet the output is clip.aac, so the target extension comes from the
     * detected codec and the .m4a file does not block the job.
     */
    @Test
    public void option0CopiesTheAudioTrackUnderTheDetectedType() throws Exception {
        dest.mkdirs();
        new File(dest, "clip.m4a").createNewFile();
        pick(0, uri);
        assertEquals(video.getPath(), text(R.id.pathView));
        assertEquals("Duration: 00:00:10", text(R.id.durationView));
        assertTrue(TestSupport.waitFor(() -> text(R.id.audioView).startsWith("Audio Info: aac,"), 10000));

        convert(R.id.convertButton);
        assertTrue(probe(new File(dest, "clip.aac")).contains("codec_name=aac"));
    }

    /** A codec name longer than three letters is taken whole: flac audio is copied into a .flac file. */
    @Test
    public void option0TakesALongCodecNameWhole() throws Exception {
        // Copies the video stream and re-encodes the audio as flac into an MP4 container. -strict
        // -2 is there so ffmpeg allows flac in MP4.
        File flac = new File(video.getParentFile(), "song.mp4");
        new ProcessBuilder("ffmpeg", "-loglevel", "error", "-i", video.getPath(), "-c:v", "copy",
                "-c:a", "flac", "-strict", "-2", flac.getPath()).start().waitFor();
        Uri picked = Uri.parse("content://test.videos" + flac.getPath());
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, picked), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        pick(0, picked);
        assertTrue(TestSupport.waitFor(() -> text(R.id.audioView).startsWith("Audio Info: flac,"), 10000));
        convert(R.id.convertButton);
        // The whole four-letter codec name becomes the extension, giving song.flac.
        assertTrue(probe(new File(dest, "song.flac")).contains("codec_name=flac"));
    }

    /** Thumbs let go at 1.9 s and 8.1 s: the file holds the whole seconds the labels show. */
    @Test
    public void option1WritesTheRangeAtTheChosenQuality() throws Exception {
        // The end thumb moves first to 5 s, which is 0.5 on the track, so the next drag can start
        // from where that thumb now sits.
        pick(1, uri);
        dragRangeEndToMiddle();
        View bar = activity.findViewById(R.id.videoRangeBar);
        // 0.81 of the 10 s track is 8.1 s for the end thumb; 0.19 then puts the start thumb at 1.9
        // s.
        drag(bar, at(bar, 0.5f), at(bar, 0.81f));
        drag(bar, at(bar, 0), at(bar, 0.19f));
        int start = seconds(text(R.id.textView6)), end = seconds(text(R.id.textView7));
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(2);
        // Spinner index 2 is expected to give a 192 kbps MP3, checked below as bit_rate=192000.
        convert(R.id.convertButton);
        String mp3 = probe(new File(dest, "clip.mp3"));
        assertTrue(mp3, mp3.contains("codec_name=mp3") && mp3.contains("bit_rate=192000"));
        // The expected length is taken from the labels, not from the drag positions, with 0.3 s
        // allowed for encoder framing.
        assertEquals(end - start, duration(mp3), 0.3);
    }

    @Test
    public void option2CutsTheRangeOutOfTheVideo() throws Exception {
        pick(2, uri);
        assertEquals(video.getPath(), text(R.id.pathView));
        assertEquals("Duration: 00:00:10", text(R.id.durationView));
        dragRangeEndToMiddle();
        convert(R.id.convertVideo);
        String cut = probe(new File(dest, "clip.mp4"));
        assertTrue(cut, cut.contains("codec_type=video"));
        // The range runs from 0 to the 5 s end thumb.
        assertEquals(5.0, duration(cut), 0.3);
    }

    /** Both screens refuse a target that exists: a failure notification and no job. */
    @Test
    public void existingTargetQueuesNothing() throws Exception {
        // A clip.aac already in place blocks option 0; a clip.mp4 blocks option 2.
        dest.mkdirs();
        new File(dest, "clip.aac").createNewFile();
        new File(dest, "clip.mp4").createNewFile();
        pick(0, uri);
        assertTrue(TestSupport.waitFor(() -> text(R.id.audioView).startsWith("Audio Info: aac,"), 10000));
        activity.findViewById(R.id.convertButton).performClick();
        assertEquals("Converter Failed", notificationTitle());
        // Back returns to the options list. cancelAll clears the first failure, so the second
        // check can only pass on a new notification.
        activity.onBackPressed();
        notifications().cancelAll();
        pick(2, uri);
        activity.findViewById(R.id.convertVideo).performClick();
        assertEquals("Converter Failed", notificationTitle());
        // Neither refusal may leave a job row behind.
        assertTrue(rows().isEmpty());
    }

    /**
     * A pick that resolves to no file and an empty folder selection both ask for a folder; a screen
     * given such a video offers its own pick instead.
     */
    @Test
    public void unresolvedPickAndEmptyFolderSelectionShowTheHint() throws Exception {
        // No provider is registered for the authority "nobody", so this pick resolves to no file.
        Uri nobody = Uri.parse("content://nobody/clip.mp4");
        pick(0, nobody);
        assertEquals(app.getString(R.string.select_folder), ShadowToast.getTextOfLatestToast());
        // Reset so the next check cannot pass on this toast.
        ShadowToast.reset();

        pick(0, uri);
        String shown = text(R.id.videoPath);
        activity.findViewById(R.id.button2).performClick();
        // callbacks is a private field of the picker dialog, so reflection is the only way to
        // reach the listener and hand it an empty selection.
        Field callbacks = FilePickerDialog.class.getDeclaredField("callbacks");
        callbacks.setAccessible(true);
        ((DialogSelectionListener) callbacks.get(ShadowDialog.getLatestDialog())).onSelectedFilePaths(new String[0]);
        assertEquals(app.getString(R.string.select_folder), ShadowToast.getTextOfLatestToast());
        // The empty selection leaves the previously shown path as it was.
        assertEquals(shown, text(R.id.videoPath));
        // With a duration known for the unresolved Uri, each screen opened on it is expected to
        // show its own pick button.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, nobody), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        for (Fragment screen : new Fragment[]{new Video2Mp3BasicFragment(), new Video2Mp3AdvanceFragment()}) {
            open(screen, nobody);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.button).getVisibility());
        }
    }

    /** Opened with no video, the basic screen converts nothing until a pick, then each pick's own. */
    @Test
    public void basicScreenWithoutAVideoTakesEachPick() throws Exception {
        // The second pick is short.mp4, so the output has to be short.aac rather than a file named
        // after the first clip.
        pickTwice(new Video2Mp3BasicFragment(), R.id.convertButton);
        assertTrue(TestSupport.waitFor(() -> text(R.id.audioView).startsWith("Audio Info: aac,"), 10000));
        convert(R.id.convertButton);
        assertTrue(new File(dest, "short.aac").exists());
        // The stored metadata must have no "%s" format placeholder left in it.
        assertFalse(rows().get(0).mMetadata.contains("%s"));
    }

    /** The same for the cut screen, in its default type 0. */
    @Test
    public void cutScreenWithoutAVideoTakesEachPick() throws Exception {
        pickTwice(new Video2Mp3AdvanceFragment(), R.id.convertVideo);
        convert(R.id.convertVideo);
        // The whole 4 s clip is cut, because the range covers all of it after the second pick.
        assertEquals(4.0, duration(probe(new File(dest, "short.mp4"))), 0.3);
        assertFalse(rows().get(0).mMetadata.contains("%s"));
    }

    /** Opens the screen with no video, then picks the 10 s clip and a 4 s one, each played. */
    private void pickTwice(Fragment screen, int convertButton) throws Exception {
        // A 4 s clip beside the 10 s one; its duration and media info are registered the same way
        // as the first clip's.
        File other = TestSupport.makeVideo(new File(video.getParentFile(), "short.mp4"), 4);
        Uri second = Uri.parse("content://test.videos" + other.getPath());
        DataSource source = DataSource.toDataSource(app, second);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(4000, 0));
        open(screen, null);
        // With no video the convert button stays disabled; it is enabled only after the picks.
        assertFalse(activity.findViewById(convertButton).isEnabled());
        play(uri, "00:00:10");
        play(second, "00:00:04");
        assertTrue(activity.findViewById(convertButton).isEnabled());
    }

    /** Picks the video with the screen's own button and plays it until the range shows its length. */
    private void play(Uri picked, String length) {
        // Clicking the screen's own pick button starts a chooser that choose() answers.
        activity.findViewById(R.id.button).performClick();
        choose(picked);
        ((EasyVideoPlayer) activity.findViewById(R.id.videoplayer)).start();
        // The end label reaching the clip's length shows that playback has set the range for this
        // pick.
        assertTrue(TestSupport.waitFor(() -> length.equals(text(R.id.textView7)), 10000));
    }

    /** Shows the screen as a caller does, with the video as its "file" argument and no type. */
    private void open(Fragment screen, Uri file) {
        Bundle args = new Bundle();
        // A null file opens the screen with no video; no type is put in the arguments.
        args.putParcelable("file", file);
        screen.setArguments(args);
        // commitNow makes the screen's views exist as soon as this returns.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content, screen).commitNow();
    }

    /** Taps the option and answers its chooser with the picked Uri. */
    private void pick(int option, Uri picked) {
        RecyclerView options = activity.findViewById(R.id.my_recycler_view);
        // Waits until the options list has laid out the child at this index.
        assertTrue(TestSupport.waitFor(() -> options.getChildCount() > option, 5000));
        options.getChildAt(option).performClick();
        choose(picked);
    }

    /** Answers the chooser just started with the picked Uri. */
    private void choose(Uri picked) {
        // Takes the chooser the click just started and answers it with RESULT_OK and the Uri as
        // its data. The idle lets the result be handled before the next step.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Once playback has set the range to the whole 10 s, drags its end thumb to 5 s. */
    private void dragRangeEndToMiddle() {
        View bar = activity.findViewById(R.id.videoRangeBar);
        // A width of 0 would mean the bar is not yet laid out, and every x on it would be 0.
        assertTrue(TestSupport.waitFor(() -> "00:00:10".equals(text(R.id.textView7)) && bar.getWidth() > 0, 10000));
        // width - 1 presses the right edge, where the end thumb sits at 10 s; width / 2 takes it
        // to 5 s.
        drag(bar, bar.getWidth() - 1, bar.getWidth() / 2f);
        assertEquals("00:00:05", text(R.id.textView7));
    }

    /** Presses the bar at one place, moves to another and lets go. */
    public static void drag(View bar, float from, float to) {
        float y = bar.getHeight() / 2f;
        // All three events share one timestamp and sit on the bar's vertical middle.
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to, y, 0));
    }

    /** The x of a place on the range bar's track, 0 at its minimum and 1 at its maximum. */
    public static float at(View bar, float place) {
        // The track is inset by a 12 dp thumb at each end. For example, at density 1 and width
        // 400, place 0.5 gives 12 + 0.5 * 376 = 200.
        float thumb = 12 * bar.getResources().getDisplayMetrics().density;
        return thumb + place * (bar.getWidth() - 2 * thumb);
    }

    /** "HH:mm:ss" as seconds. */
    private static int seconds(String label) {
        String[] part = label.split(":");
        // For example, "00:01:05" gives 0 + 60 + 5 = 65.
        return Integer.parseInt(part[0]) * 3600 + Integer.parseInt(part[1]) * 60 + Integer.parseInt(part[2]);
    }

    /** Clicks Convert; the queued job ends converted, its row in state 2. */
    private void convert(int button) {
        activity.findViewById(button).performClick();
        // Waits up to 60 s, because the job runs the real conversion.
        assertTrue(TestSupport.waitFor(() -> "Video Converted".equals(notificationTitle()), 60000));
        List<VideoConverterDbParams> rows = rows();
        assertEquals(1, rows.size());
        assertEquals(2, rows.get(0).mState);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private NotificationManager notifications() {
        return app.getSystemService(NotificationManager.class);
    }

    private String notificationTitle() {
        // Returns null while no notification with this id is showing.
        Notification n = shadowOf(notifications()).getNotification(CompressWorker.NOTIF_ID);
        return n == null ? null : n.extras.getString(Notification.EXTRA_TITLE);
    }

    private List<VideoConverterDbParams> rows() {
        // A fresh Repository on the same database reads every row, including ones the job wrote.
        Repository repo = new Repository(app);
        repo.getAllVideoMetaList();
        assertTrue(TestSupport.waitFor(() -> repo.getVideoMetaList().getValue() != null, 5000));
        return repo.getVideoMetaList().getValue();
    }

    /** ffprobe's view of a file: codec names and types, bit rates, duration=... */
    public static String probe(File file) throws Exception {
        // Each value comes on its own key=value line, such as codec_name=aac or duration=10.0.
        // Error output is merged into the same text.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                "stream=codec_name,codec_type,bit_rate:format=duration", "-of", "default=nw=1", file.getPath())
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        // A non-zero exit fails the test, and the message shows ffprobe's output.
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    public static double duration(String probe) {
        // (?s) lets .* span lines. Because the leading .* is greedy, the last duration= line wins.
        // If no duration is found, the text stays unchanged and parseDouble throws.
        return Double.parseDouble(probe.replaceAll("(?s).*duration=([0-9.]+).*", "$1"));
    }
}
