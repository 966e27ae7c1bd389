/*
 * Drives each VideoConverter operation through a failing input and checks that it reports exactly
 * one failure message and no success. setUp clears the static loaded flag, so the first pass sees
 * FFmpeg as not loaded. failurePaths then sets the flag and tries missing, null and unreadable
 * sources, and finally pre-creates both target files to check the refusal to overwrite. failureOf
 * builds each converter through the with(...) setter chain and collects onFailure messages in the
 * shared failures list.
 */
package com.briravik.mp3.video.converter.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.briravik.mp3.video.converter.TestSupport;
import com.briravik.mp3.video.converter.callback.IConvertCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Each operation refuses, with one failure and before ffmpeg runs, in the documented order. */
@RunWith(RobolectricTestRunner.class)
public class VideoConverterTest {
    private Application app;
    private final List<String> failures = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // loaded is static, so a value left by another test would change which check fails first.
        TestSupport.resetStatic(VideoConverter.class, "loaded", false);
    }

    @Test
    public void failurePaths() throws Exception {
        File dest = new File(app.getFilesDir(), "out");
        File video = TestSupport.makeVideo(new File(app.getFilesDir(), "in/clip.mp4"), 1);
        // Uses the same path as the real clip, so the existence check passes and only canRead
        // reports false, without touching file permissions.
        File unreadable = new File(video.getPath()) {
            @Override
            public boolean canRead() {
                return false;
            }
        };
        // These are the three operations that write an output file. getInfo writes none, so it
        // joins only the full list used for the input checks.
        List<Consumer<VideoConverter>> withTarget = List.of(VideoConverter::convert,
                c -> c.convert("00:00:00", "00:00:01"), c -> c.cutVideo("00:00:00", "00:00:01"));
        List<Consumer<VideoConverter>> all = new ArrayList<>(withTarget);
        all.add(VideoConverter::getInfo);

        for (Consumer<VideoConverter> op : all) {
            // Even a valid video is refused while loaded is false, so that check is expected to
            // come ahead of the file checks.
            assertEquals("FFmpeg not loaded", failureOf(op, video, dest));
        }
        TestSupport.resetStatic(VideoConverter.class, "loaded", true);
        for (Consumer<VideoConverter> op : all) {
            assertEquals("File not exists", failureOf(op, new File(dest, "missing.mp4"), dest));
            // A null file gets the same message as a missing one.
            assertEquals("File not exists", failureOf(op, null, dest));
            // An existing but unreadable file gets the permission message, so existence is
            // expected to be checked before readability.
            assertEquals("Can't read the file. Missing permission?", failureOf(op, unreadable, dest));
        }
        // convert's target is clip.aac, cutVideo's is clip.avi as its format says; neither is overwritten
        dest.mkdirs();
        new File(dest, "clip.aac").createNewFile();
        new File(dest, "clip.avi").createNewFile();
        for (Consumer<VideoConverter> op : withTarget) {
            // The message names the source, clip.mp4, not the target that already exists.
            assertEquals("clip.mp4 already exist", failureOf(op, video, dest));
        }
        // Both placeholders are still empty, so neither operation wrote over them.
        assertEquals(0, new File(dest, "clip.aac").length() + new File(dest, "clip.avi").length());
    }

    /** Runs the operation and returns the one failure it reported before returning. */
    private String failureOf(Consumer<VideoConverter> op, File file, File dest) {
        // failures is a field shared by every call, so it is emptied first.
        failures.clear();
        op.accept(VideoConverter.with(app)
                .setFile(file)
                .setDestinationFolder(dest)
                .setFormat("aac")
                .setVideoFormat(CustomVideoFormat.AVI)
                .setCallback(new IConvertCallback() {
                    @Override
                    public void onSuccess(File convertedFile) {
                        fail("converted " + convertedFile);
                    }

                    @Override
                    public void onFailure(Exception error) {
                        failures.add(error.getMessage());
                    }

                    @Override
                    public void onProgress(String message) {
                    }
                }));
        // This is checked right after accept, so the failure must be reported synchronously, and
        // exactly once; a second report, or none, fails the test.
        assertEquals(1, failures.size());
        return failures.get(0);
    }
}
