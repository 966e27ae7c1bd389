package com.briravik.mp3.video.converter;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.briravik.mp3.video.converter.callback.ILoadCallback;
import com.briravik.mp3.video.converter.video.VideoConverter;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a device gives the app and Robolectric does not: WorkManager's initializer, mounted storage,
 * granted permissions, a real video; and the waits for work that ends on the main thread.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Mounted storage, the storage permissions granted and WorkManager initialised, as on a device. */
    public static void setUpDevice(Application app) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Configuration config = new Configuration.Builder().build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config,
                new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
    }

    /** Loads ffmpeg afresh, as MainActivity does when it starts, and waits until it is loaded. */
    public static void loadConverter(Application app) {
        resetStatic(VideoConverter.class, "loaded", false);
        VideoConverter.load(app, new ILoadCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(Exception error) {
            }
        });
        if (!waitFor(VideoConverter::isLoaded, 10000)) {
            throw new IllegalStateException("ffmpeg did not load");
        }
    }

    /** Runs the main looper until the condition holds; false when the time ran out first. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** A video of the given length with a 440 Hz AAC audio track, made with Debian's ffmpeg. */
    public static File makeVideo(File file, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error",
                "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10",
                "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=44100",
                "-t", String.valueOf(seconds), "-c:v", "mpeg4", "-c:a", "aac", "-shortest",
                file.getPath()).redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0 || !file.exists()) {
            throw new IllegalStateException("ffmpeg could not make " + file);
        }
        return file;
    }

    /** Clears a static field the sandbox keeps between tests, such as a singleton instance. */
    public static void resetStatic(Class<?> type, String field, Object value) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
