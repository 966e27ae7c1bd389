package com.briravik.mp3.video.converter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.briravik.mp3.video.converter.datastore.VideoConverterDbParams;
import com.briravik.mp3.video.converter.events.VideoConverterParams;
import com.briravik.mp3.video.converter.video.CustomAudioFormat;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * File names, ids and the conversions of a job's parameters into WorkManager input data and into
 * a database row.
 */
public final class PathUtils {

    private static final String KEY_SOURCE = "mSourceUri";
    private static final String KEY_DEST = "mDestUri";
    private static final String KEY_EXTENSION = "mExtension";
    private static final String KEY_METADATA = "mMetadata";
    private static final String KEY_START = "mStartTime";
    private static final String KEY_END = "mEndTime";
    private static final String KEY_QUALITY = "mQuality";
    private static final String KEY_TYPE = "mTypeOfConversion";
    private static final String KEY_FILE = "mFileName";
    private static final String KEY_SESSION = "mSession";
    private static final String KEY_DURATION = "mDuration";
    private static final String KEY_JOB_ID = "mJobId";

    private PathUtils() {
    }

    /** The last path segment with its extension: "/sdcard/a/song.mp4" gives "song.mp4". */
    public static String getFileName(File file) {
        return file.getName();
    }

    /** The same folder and base name with the format's extension: song.mp4 gives song.aac. */
    public static File getConvertedFile(File file, CustomAudioFormat format) {
        return getConvertedFile(file, format.getFormat());
    }

    /**
     * The same folder and base name with the given extension: song.mp4 and "m4a" give song.m4a.
     * A name without an extension gets one appended.
     */
    public static File getConvertedFile(File file, String extension) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        return new File(file.getParentFile(), base + "." + extension);
    }

    /** A new id, different on every call. */
    public static String getRandomId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Every field of the params as a value WorkManager's Data accepts (strings and integers; the
     * output file as its path). getParamsFromMap reverses it.
     */
    public static Map<String, Object> setParamsToMap(VideoConverterParams params) {
        Map<String, Object> map = new HashMap<>();
        map.put(KEY_SOURCE, params.getmSourceUri());
        map.put(KEY_DEST, params.getmDestUri());
        map.put(KEY_EXTENSION, params.getmExtension());
        map.put(KEY_METADATA, params.getmMetadata());
        map.put(KEY_START, params.getmStartTime());
        map.put(KEY_END, params.getmEndTime());
        map.put(KEY_QUALITY, params.getmQuality());
        map.put(KEY_TYPE, params.getmTypeOfConversion());
        map.put(KEY_FILE, params.getmFileName() == null ? null : params.getmFileName().getPath());
        map.put(KEY_SESSION, params.getmSession());
        map.put(KEY_DURATION, params.getmDuration());
        map.put(KEY_JOB_ID, params.getJobId());
        return map;
    }

    /** The params a map from setParamsToMap (or the worker's input data) describes. */
    public static VideoConverterParams getParamsFromMap(Map<String, Object> map) {
        String file = (String) map.get(KEY_FILE);
        VideoConverterParams params = new VideoConverterParams.VideoParamsBuilder(
                (String) map.get(KEY_SOURCE), (String) map.get(KEY_DEST))
                .extension((String) map.get(KEY_EXTENSION))
                .metadata((String) map.get(KEY_METADATA))
                .startTime((String) map.get(KEY_START))
                .endTime((String) map.get(KEY_END))
                .quality((Integer) map.get(KEY_QUALITY))
                .type((Integer) map.get(KEY_TYPE))
                .fileName(file == null ? null : new File(file))
                .session((String) map.get(KEY_SESSION))
                .duration((String) map.get(KEY_DURATION))
                .build();
        params.setJobId((String) map.get(KEY_JOB_ID));
        return params;
    }

    /**
     * The database row for a newly queued job: state 0, created now, the session as its
     * ConversionId and the output file's path as OutputFile.
     */
    public static VideoConverterDbParams getParamsToDbData(VideoConverterParams params) {
        VideoConverterDbParams row = new VideoConverterDbParams();
        row.mSourceUri = params.getmSourceUri();
        row.mDestUri = params.getmDestUri();
        row.mJobId = params.getJobId();
        row.mQuality = params.getmQuality();
        row.mDuration = params.getmDuration();
        row.mExtension = params.getmExtension();
        row.mMetadata = params.getmMetadata();
        row.mStartTime = params.getmStartTime();
        row.mEndTime = params.getmEndTime();
        row.mOutputFileName = params.getmFileName() == null ? null : params.getmFileName().getPath();
        row.createdTime = System.currentTimeMillis();
        row.mState = 0;
        row.mConversionId = params.getmSession();
        return row;
    }

    /**
     * The file path behind a file:// Uri, or the "_data" column of the row a content:// Uri
     * resolves to; null when there is none (another scheme, no provider, no row, no such column).
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            int column = cursor.getColumnIndex("_data");
            return column == -1 ? null : cursor.getString(column);
        } catch (IllegalArgumentException e) {
            // providers without a "_data" column reject the projection
            return null;
        }
    }
}
