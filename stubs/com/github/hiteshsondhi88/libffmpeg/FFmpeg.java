// Stand-in for FFmpegAndroid's (com.github.hiteshsondhi88.libffmpeg) FFmpeg class. The library runs
// the ffmpeg executable it bundles for Android, which cannot run here; this hands each command to
// the system's `ffmpeg` (Debian's package) instead, with the same callbacks.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/**
 * Runs ffmpeg commands off the main thread and reports back on it: onStart first, a progress call
 * per output line, then onSuccess or onFailure by exit code, and onFinish last.
 */
public class FFmpeg {

    private static final String EXECUTABLE = "ffmpeg";

    private static FFmpeg instance;

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /** Succeeds when `ffmpeg -version` runs and exits with 0, fails otherwise. */
    public void loadBinary(FFmpegLoadBinaryResponseHandler handler) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(handler::onStart);
        new Thread(() -> {
            boolean runs = run(new String[]{"-version"}, line -> { }).exitCode == 0;
            mainHandler.post(() -> {
                if (runs) {
                    handler.onSuccess();
                } else {
                    handler.onFailure();
                }
                handler.onFinish();
            });
        }, "ffmpeg-load").start();
    }

    /** Runs `ffmpeg` with the arguments as given, its standard input empty. */
    public void execute(String[] cmd, FFmpegExecuteResponseHandler handler) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(handler::onStart);
        new Thread(() -> {
            Run result = run(cmd, line -> mainHandler.post(() -> handler.onProgress(line)));
            mainHandler.post(() -> {
                if (result.exitCode == 0) {
                    handler.onSuccess(result.output);
                } else {
                    handler.onFailure(result.output);
                }
                handler.onFinish();
            });
        }, "ffmpeg-execute").start();
    }

    private static final class Run {
        final int exitCode;
        final String output;

        Run(int exitCode, String output) {
            this.exitCode = exitCode;
            this.output = output;
        }
    }

    /** Runs ffmpeg to its end, handing each output line to onLine as it comes. */
    private static Run run(String[] args, Consumer<String> onLine) {
        List<String> command = new ArrayList<>();
        command.add(EXECUTABLE);
        command.addAll(Arrays.asList(args));
        StringBuilder output = new StringBuilder();
        try {
            Process process = new ProcessBuilder(command)
                    .redirectErrorStream(true)
                    .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")))
                    .start();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line).append('\n');
                    onLine.accept(line);
                }
            }
            return new Run(process.waitFor(), output.toString());
        } catch (IOException e) {
            return new Run(-1, output.append(e.getMessage()).toString());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new Run(-1, output.toString());
        }
    }
}
