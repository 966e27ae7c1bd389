/*
 * Builds ffmpeg argument arrays and runs them through the libffmpeg FFmpeg singleton to extract a
 * video's audio, optionally cut to a time span, to report a file's details, or to cut a video. The
 * static load call must succeed first, because it sets a class-wide flag that all four run methods
 * check before anything else. Instances come from with(context) and are set up through chained
 * setters that store the source file, target folder, quality code, formats and callback. Each run
 * method checks that the source exists and is readable, and the converting ones also pick a target
 * file that must not yet exist. Then ffmpeg starts asynchronously and its success, progress and
 * failure are forwarded to the callback, which must be set beforehand because even the early
 * checks report through it.
 */
package com.briravik.mp3.video.converter.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpegLoadBinaryResponseHandler;
import com.briravik.mp3.video.converter.PathUtils;
import com.briravik.mp3.video.converter.callback.IConvertCallback;
import com.briravik.mp3.video.converter.callback.ILoadCallback;

import java.io.File;
import java.io.IOException;

/**
 * Setters return this so a configuration chains from with(context); their order does not matter,
 * only that they are called before a run method reads the fields.
 */
public class VideoConverter {

    /**
     * Static, so one successful load serves every instance; false until a load reports success,
     * and set back to false when a later load fails.
     */
    private static boolean loaded = false;

    /**
     * Private, so instances come only from with(context).
     */
    private VideoConverter(Context context) {
        this.context = context;
    }

    public static boolean isLoaded() {
        return loaded;
    }

    /**
     * Asks the library to prepare its ffmpeg binary; the result arrives later through the handler,
     * and an exception while starting the load goes to the same callback's onFailure.
     */
    public static void load(Context context, final ILoadCallback callback) {
        try {
            FFmpeg.getInstance(context).loadBinary(new FFmpegLoadBinaryResponseHandler() {

                @Override
                public void onFailure() {
                    loaded = false;
                    callback.onFailure(new Exception("Failed to loaded FFmpeg lib"));
                }

                @Override
                public void onSuccess() {
                    loaded = true;
                    callback.onSuccess();
                }

                // Start and finish carry no result, so only success and failure reach the
                // callback.
                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (Exception e){
            loaded = false;
            callback.onFailure(e);
        }
    }

    /**
     * Each call gives a fresh builder with no settings; instances share nothing except the static
     * loaded flag.
     */
    public static VideoConverter with(Context context) {
        return new VideoConverter(context);
    }

    private File sourceFile;
    private File destinationFolder;
    /**
     * Quality code read by the audio command builders; if setCmd is never called it stays 0, the
     * stream-copy case.
     */
    private int cmd;
    private CustomAudioFormat format;
    private IConvertCallback callback;
    private Context context;
    private String metadata;
    private CustomVideoFormat vFormat;
    private Bitmap albumArt;
    private String thumbArt;

    public VideoConverter setFile(File file) {
        this.sourceFile = file;
        return this;
    }

    public VideoConverter setDestinationFolder(File destinationFolder) {
        this.destinationFolder = destinationFolder;
        return this;
    }

    public VideoConverter setCmd(int cmd) {
        this.cmd = cmd;
        return this;
    }

    public VideoConverter setFormat(CustomAudioFormat format) {
        this.format = format;
        return this;
    }

    public VideoConverter setCallback(IConvertCallback callback) {
        this.callback = callback;
        return this;
    }

    // cmd 0 copies the audio stream, 1-4 encode at a constant bitrate, 5-8 at a VBR quality level
    private String[] getAudioCommand(int cmd, String sourcePath, String targetPath, String metaData) {
        // Arguments are joined with | and split apart at the end, so each piece becomes one ffmpeg
        // argument; a source or target path that contains | would be split into several arguments.
        // In each case -map_metadata 0:g copies the input's global tags, and -id3v2_version 3 with
        // -write_id3v1 1 writes both ID3v2.3 and ID3v1 tags.
        String commands = "";
        switch (cmd) {
            case 0:
                // -vn drops video and -acodec copy keeps the audio bitstream unchanged, so the
                // output holds whatever codec the source audio used.
                commands = ("-i|"+sourcePath+"|-vn|-acodec|copy|-map_metadata|0:g|-id3v2_version|3|-write_id3v1|1|"+targetPath);
                break;
            case 1:
                // Codes 1 to 4 map to 120k, 192k, 256k and 320k in that order.
                commands = ("-i|" + sourcePath + "|-codec:a|libmp3lame|-b:a|120k|-map_metadata|0:g|-id3v2_version|3|-write_id3v1|1|" + targetPath);
                break;
            case 2:
                commands = ("-i|" + sourcePath + "|-codec:a|libmp3lame|-b:a|192k|-map_metadata|0:g|-id3v2_version|3|-write_id3v1|1|" + targetPath);
                break;
            case 3:
                commands = ("-i|" + sourcePath + "|-codec:a|libmp3lame|-b:a|256k|-map_metadata|0:g|-id3v2_version|3|-write_id3v1|1|" + targetPath);
                break;
            case 4:
                commands = ("-i|" + sourcePath + "|-codec:a|libmp3lame|-b:a|320k|-map_metadata|0:g|-id3v2_version|3|-write_id3v1|1|" + targetPath);
                break;
            case 5:
                // libmp3lame's -q:a runs from 0, highest quality and largest file, to 9, lowest,
                // so codes 5 to 8 rise in quality through 9, 5, 2 and 0.
                commands = ("-i|" + sourcePath + "|-codec:a|libmp3lame|-q:a|9|-map_metadata|0:g|-id3v2_version|3|-write_id3v1|1|" + targetPath);
                break;
            case 6:
                commands = ("-i|" + sourcePath + "|-codec:a|libmp3lame|-q:a|5|-map_metadata|0:g|-id3v2_version|3|-write_id3v1|1|" + targetPath);
                break;
            case 7:
                commands = ("-i|" + sourcePath + "|-codec:a|libmp3lame|-q:a|2|-map_metadata|0:g|-id3v2_version|3|-write_id3v1|1|" + targetPath);
                break;
            case 8:
                commands = ("-i|" + sourcePath + "|-codec:a|libmp3lame|-q:a|0|-map_metadata|0:g|-id3v2_version|3|-write_id3v1|1|" + targetPath);
        }
        // With a cmd outside 0 to 8 no case matches, the string stays empty and split returns a
        // one-element array holding an empty string.
        return commands.split("\\|");
    }

    /**
     * Same quality codes as getAudioCommand, with -ss and -t placed after -i; there ffmpeg reads
     * from the beginning and discards until start, and -t takes end as a duration from start, not
     * an end time. For example start 30 and end 15 keep 0:30 to 0:45.
     */
    private String[] getAudioCommandStrip(int cmd, String inputPath, String outputPath, String start, String end, String metadata) {
        String commands = "";
        switch (cmd) {
            case 0:
                // TextUtils.isEmpty is given a fixed non-empty literal, so the second string, with
                // the tag options, is the one built.
                commands = (TextUtils.isEmpty("-map_metadata|0:g|-id3v2_version|3|-write_id3v1|1")
                        ?
                        "-i|" + inputPath + "|-ss|" + start + "|-t|" + end + "|-c|copy|-vn|-acodec|copy|" + outputPath
                        : "-i|" + inputPath + "|-ss|" + start + "|-t|" + end + "|-c|copy|-vn|-acodec|copy|-map_metadata|0:g|-id3v2_version|3|-write_id3v1|1|" + outputPath);
                break;
            case 1:
                // -c copy sets copy for every stream, and the later, more specific -codec:a
                // overrides it for audio, so audio is re-encoded with LAME while other mapped
                // streams are copied.
                commands = ("-i|" + inputPath + "|-ss|" + start + "|-t|" + end + "|-c|copy|-codec:a|libmp3lame|-b:a|120k|-map_metadata|0:g|-id3v2_version|3|-write_id3v1|1|" + outputPath);
                break;
            case 2:
                commands = ("-i|" + inputPath + "|-ss|" + start + "|-t|" + end + "|-c|copy|-codec:a|libmp3lame|-b:a|192k|-map_metadata|0:g|-id3v2_version|3|-write_id3v1|1|" + outputPath);
                break;
            case 3:
                commands = ("-i|" + inputPath + "|-ss|" + start + "|-t|" + end + "|-c|copy|-codec:a|libmp3lame|-b:a|256k|-map_metadata|0:g|-id3v2_version|3|-write_id3v1|1|" + outputPath);
                break;
            case 4:
                commands = ("-i|" + inputPath + "|-ss|" + start + "|-t|" + end + "|-c|copy|-codec:a|libmp3lame|-b:a|320k|-map_metadata|0:g|-id3v2_version|3|-write_id3v1|1|" + outputPath);
                break;
            case 5:
                commands = ("-i|" + inputPath + "|-ss|" + start + "|-t|" + end + "|-c|copy|-codec:a|libmp3lame|-q:a|9|-map_metadata|0:g|-id3v2_version|3|-write_id3v1|1|" + outputPath);
                break;
            case 6:
                commands = ("-i|" + inputPath + "|-ss|" + start + "|-t|" + end + "|-c|copy|-codec:a|libmp3lame|-q:a|5|-map_metadata|0:g|-id3v2_version|3|-write_id3v1|1|" + outputPath);
                break;
            case 7:
                commands = ("-i|" + inputPath + "|-ss|" + start + "|-t|" + end + "|-c|copy|-codec:a|libmp3lame|-q:a|2|-map_metadata|0:g|-id3v2_version|3|-write_id3v1|1|" + outputPath);
                break;
            case 8:
                commands = ("-i|" + inputPath + "|-ss|" + start + "|-t|" + end + "|-c|copy|-codec:a|libmp3lame|-q:a|0|-map_metadata|0:g|-id3v2_version|3|-write_id3v1|1|" + outputPath);
        }
        // As in getAudioCommand, an unmatched cmd yields a single empty argument.
        return commands.split("\\|");
    }

    /**
     * Checks run in order: load flag, existence, readability, free target. The first that fails
     * ends the call with one onFailure, and ffmpeg starts only after all pass.
     */
    public void convert() {
        if (!isLoaded()) {
            callback.onFailure(new Exception("FFmpeg not loaded"));
            return;
        }
        if (sourceFile == null || !sourceFile.exists()) {
            callback.onFailure(new IOException("File not exists"));
            return;
        }
        if (!sourceFile.canRead()) {
            callback.onFailure(new IOException("Can't read the file. Missing permission?"));
            return;
        }
        // The target is the destination folder plus the source's file name, handed to PathUtils
        // with the audio format; a null result or an existing file stops the run so no file is
        // overwritten.
        final File file = PathUtils.getConvertedFile(new File(destinationFolder + "/" + getFileName(sourceFile)), format);
        if (file == null || file.exists()) {
            callback.onFailure(new IOException(getFileName(sourceFile) + " already exist"));
            return;
        }
        try {
            // The quality code from setCmd picks the command; the paths come from the source and
            // the target chosen above.
            String[] command = getAudioCommand(cmd, sourceFile.getPath(), file.getPath(), metadata);
            FFmpeg.getInstance(context).execute(command, new FFmpegExecuteResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    // The success value is the target file chosen before the run, not anything
                    // read from ffmpeg's message.
                    callback.onSuccess(file);
                }

                @Override
                public void onProgress(String message) {
                    callback.onProgress(message);
                }

                @Override
                public void onFailure(String message) {
                    // ffmpeg's failure text becomes the IOException message.
                    callback.onFailure(new IOException(message));
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while building or starting the command, rather than during the
            // run, also reach onFailure.
            callback.onFailure(e);
        }
    }

    /**
     * Same checks and target naming as convert(), but the command comes from getAudioCommandStrip,
     * so only the span starting at start and lasting end is written.
     */
    public void convert(String start, String end) {
        if (!loaded) {
            callback.onFailure(new Exception("FFmpeg not loaded"));
            return;
        }
        if (sourceFile == null || !sourceFile.exists()) {
            callback.onFailure(new IOException("File not exists"));
            return;
        }
        if (!sourceFile.canRead()) {
            callback.onFailure(new IOException("Can't read the file. Missing permission?"));
            return;
        }
        final File file = PathUtils.getConvertedFile(new File(destinationFolder + "/" + getFileName(sourceFile)), format);
        if (file == null || file.exists()) {
            callback.onFailure(new IOException(getFileName(sourceFile) + " already exist"));
            return;
        }
        try {
            String[] command = getAudioCommandStrip(cmd, sourceFile.getPath(), file.getPath(), start, end, metadata);
            FFmpeg.getInstance(context).execute(command, new FFmpegExecuteResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    callback.onSuccess(file);
                }

                @Override
                public void onProgress(String message) {
                    callback.onProgress(message);
                }

                @Override
                public void onFailure(String message) {
                    callback.onFailure(new IOException(message));
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (Exception e) {
            callback.onFailure(e);
        }
    }

    /**
     * Only an input is given, so ffmpeg has no output to write and prints the input's container
     * and stream details in its log.
     */
    private String[] getInfoCmd(String path) {
        String commands = "-i|" + path;
        return commands.split("\\|");
    }

    /**
     * Needs no destination or format; output lines the library passes to onProgress are forwarded,
     * and on success the callback gets the source file itself, since nothing new is created.
     */
    public void getInfo() {
        if (!loaded) {
            callback.onFailure(new Exception("FFmpeg not loaded"));
            return;
        }
        if (sourceFile == null || !sourceFile.exists()) {
            callback.onFailure(new IOException("File not exists"));
            return;
        }
        if (!sourceFile.canRead()) {
            callback.onFailure(new IOException("Can't read the file. Missing permission?"));
            return;
        }
        try {
            String[] command = getInfoCmd(sourceFile.getPath());
            FFmpeg.getInstance(context).execute(command, new FFmpegExecuteResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    callback.onSuccess(sourceFile);
                }

                @Override
                public void onProgress(String message) {
                    callback.onProgress(message);
                }

                @Override
                public void onFailure(String message) {
                    callback.onFailure(new IOException(message));
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (Exception e) {
            callback.onFailure(e);
        }
    }

    /**
     * Takes the text after the last '/', so '/sdcard/Movies/clip.mp4' gives 'clip.mp4'; a path
     * with no '/' comes back whole.
     */
    private static String getFileName(File file) {
        String[] name = file.getPath().split("/");
        return name[name.length - 1];
    }

    /**
     * Unmatched strings such as "wav" or "opus" select MP3.
     */
    public VideoConverter setFormat(String format) {
        this.format = CustomAudioFormat.getFormat(format);
        return this;
    }

    public VideoConverter setMetadata(String metadata) {
        this.metadata = metadata;
        return this;
    }

    /**
     * Read only by cutVideo; the audio methods use the audio format instead.
     */
    public VideoConverter setVideoFormat(CustomVideoFormat format) {
        this.vFormat = format;
        return this;
    }

    public VideoConverter setAlbumArt(Bitmap bitmap) {
        albumArt = bitmap;
        return this;
    }

    /**
     * Same preconditions as convert, but the target name depends on vFormat rather than the audio
     * format, and the command comes from getVideoCommand.
     */
    public void cutVideo(String start, String end) {
        if (!isLoaded()) {
            callback.onFailure(new Exception("FFmpeg not loaded"));
            return;
        }
        if (sourceFile == null || !sourceFile.exists()) {
            callback.onFailure(new IOException("File not exists"));
            return;
        }
        if (!sourceFile.canRead()) {
            callback.onFailure(new IOException("Can't read the file. Missing permission?"));
            return;
        }
        // The target keeps the source name with the video format's extension; COPY (or no format)
        // keeps the source's extension, so in the source's own folder the existence check fails.
        final File file = vFormat == null || vFormat == CustomVideoFormat.COPY ? new File(destinationFolder + "/" + getFileName(sourceFile))
                : PathUtils.getConvertedFile(new File(destinationFolder + "/" + getFileName(sourceFile)), vFormat.getFormat());
        // An existing target ends the run, so ffmpeg is never pointed at a file that is already
        // there.
        if (file.exists()) {
            callback.onFailure(new IOException(getFileName(sourceFile) + " already exist"));
            return;
        }
        try {
            FFmpeg.getInstance(context).execute(getVideoCommand(vFormat, sourceFile.getPath(), file.getPath(), start, end), new FFmpegExecuteResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    // Reports the target file computed above.
                    callback.onSuccess(file);
                }

                @Override
                public void onProgress(String message) {
                    callback.onProgress(message);
                }

                @Override
                public void onFailure(String message) {
                    callback.onFailure(new IOException(message));
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (Exception e) {
            callback.onFailure(e);
        }
    }

    /**
     * Start and end are passed through as ffmpeg time strings, so start 00:01:00 and end 30 give a
     * clip from 1:00 to 1:30. As with the audio builders, arguments are split on |, so neither
     * path may contain that character.
     */
    private String[] getVideoCommand(CustomVideoFormat format, String inputPath, String outputPath, String start, String end) {
        String commands;
        format.getFormat().toLowerCase();
        // Here -ss comes before -i, so ffmpeg seeks in the input before decoding. The end value is
        // passed to -t as a duration from start. With no codec options, ffmpeg picks its defaults
        // for the output extension, which cutVideo took from the format.
        commands = ("-ss|"+start+"|-i|"+inputPath+"|-t|"+end+"|-map_metadata|0:g|-id3v2_version|3|-write_id3v1|1|" + outputPath);
        return commands.split("\\|");
    }

    public VideoConverter setThumb(String path) {
       thumbArt = path;
       return this;
    }
}
