/*
 * Runs CompressWorker through WorkManager for one good and one broken source, then checks the
 * final notification title, the output file and the database row's state. setUp clears the
 * Repository and VideoDatabase singletons, loads the converter through TestSupport and creates the
 * VideoConverter destination folder on external storage. enqueue inserts the job's row, then
 * queues the request and returns the session id. awaitResult waits on the notification the worker
 * posts under CompressWorker.NOTIF_ID, and stateOf reads the row back through a fresh Repository.
 */
package com.briravik.mp3.video.converter.workmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Environment;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.briravik.mp3.video.converter.PathUtils;
import com.briravik.mp3.video.converter.TestSupport;
import com.briravik.mp3.video.converter.datastore.Repository;
import com.briravik.mp3.video.converter.datastore.VideoConverterDbParams;
import com.briravik.mp3.video.converter.datastore.VideoDatabase;
import com.briravik.mp3.video.converter.events.VideoConverterParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** A job queued the way Video2Mp3BasicFragment queues one, run by WorkManager. */
@RunWith(RobolectricTestRunner.class)
public class CompressWorkerTest {
    private Application app;
    private File dest;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestSupport.setUpDevice(app);
        TestSupport.resetStatic(Repository.class, "sInstance", null);
        TestSupport.resetStatic(VideoDatabase.class, "sInstance", null);
        // The success case expects a non-empty output, so the converter must be ready before any
        // job runs.
        TestSupport.loadConverter(app);
        dest = new File(Environment.getExternalStorageDirectory(), "VideoConverter");
        dest.mkdirs();
    }

    @Test
    public void convertsTheAudioTrackIntoTheDestination() throws Exception {
        // A clip of length 2, matching the 00:00:02 duration that enqueue passes to the job.
        File video = TestSupport.makeVideo(new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4"), 2);
        String session = enqueue(video, "aac");

        assertEquals("Video Converted", awaitResult());
        File audio = new File(dest, "clip.aac");
        assertTrue(audio.length() > 0);
        // 2 is the state the list screens show as Converted.
        assertEquals(2, stateOf(session));
    }

    @Test
    public void failingFfmpegMarksTheRowFailed() throws Exception {
        File notVideo = new File(Environment.getExternalStorageDirectory(), "Movies/broken.mp4");
        notVideo.getParentFile().mkdirs();
        // A text file with an mp4 name exists and is readable, so the job gets past those checks
        // and fails in FFmpeg itself.
        Files.writeString(notVideo.toPath(), "not a video");
        String session = enqueue(notVideo, "aac");

        assertEquals("Video Failed", awaitResult());
        assertEquals(-1, stateOf(session));
    }

    /** What handleActionConvert does; returns the row's session id. */
    private String enqueue(File source, String type) {
        // The target is derived from the source's name in dest and from the type; the success test
        // then looks for dest/clip.aac.
        File fileName = PathUtils.getConvertedFile(new File(dest, PathUtils.getFileName(source)), type);
        VideoConverterParams jobData = new VideoConverterParams.VideoParamsBuilder(source.getPath(), dest.getPath())
                .quality(0)
                .extension(type)
                .metadata("-metadata|'title=VideoConverter'")
                .type(0)
                .fileName(fileName)
                .session(PathUtils.getRandomId())
                .duration("00:00:02")
                .build();
        // The worker's input is the job params, flattened to a map by setParamsToMap.
        Data inputData = new Data.Builder().putAll(PathUtils.setParamsToMap(jobData)).build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(CompressWorker.class)
                .setInputData(inputData)
                .build();
        // The job id exists only once the request is built. It is set before the row is made, so
        // the stored row carries it.
        jobData.setJobId(request.getId().toString());
        // The row is inserted before the request is queued, so it is in place before the worker
        // can run.
        Repository.getInstance(app).insert(PathUtils.getParamsToDbData(jobData));
        WorkManager.getInstance().enqueue(request);
        // stateOf expects this session id as the row's conversion id.
        return jobData.getmSession();
    }

    /** Waits for the worker's final notification and returns its title. */
    private String awaitResult() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertTrue(TestSupport.waitFor(() -> {
            // The same id is polled throughout, because each new notification under it replaces
            // the last one; progress titles keep the wait going.
            String title = title(shadowOf(manager).getNotification(CompressWorker.NOTIF_ID));
            return "Video Converted".equals(title) || "Video Failed".equals(title);
        }, 60000));
        return title(shadowOf(manager).getNotification(CompressWorker.NOTIF_ID));
    }

    private static String title(Notification notification) {
        // When there is no notification yet, this gives null, which both equals checks above treat
        // as not finished.
        return notification == null ? null : notification.extras.getString(Notification.EXTRA_TITLE);
    }

    /** The row's state, read after every update queued so far. */
    private int stateOf(String session) {
        Repository repo = new Repository(app);
        // This starts the load. Its result reaches getVideoMetaList's value later, so the next
        // line waits for that value to be non-null.
        repo.getAllVideoMetaList();
        assertTrue(TestSupport.waitFor(() -> repo.getVideoMetaList().getValue() != null, 5000));
        List<VideoConverterDbParams> rows = repo.getVideoMetaList().getValue();
        // Expects exactly one row: the one enqueue inserted.
        assertEquals(1, rows.size());
        assertEquals(session, rows.get(0).mConversionId);
        return rows.get(0).mState;
    }
}
