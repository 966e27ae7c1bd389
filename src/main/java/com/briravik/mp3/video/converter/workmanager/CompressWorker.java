/*
 * Runs one queued media conversion in the background: it turns the work input map into conversion
 * parameters, marks the job as started in the repository and shows an ongoing notification. It
 * then builds a VideoConverter in one of three ways and attaches a callback that records the
 * outcome, notifies the user and posts EventBus events. Finally it starts the converter with the
 * call that matches the chosen set-up. The same two parameter checks pick both the set-up and the
 * start call.
 */
package com.briravik.mp3.video.converter.workmanager;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import br.com.goncalves.pugnotification.notification.PugNotification;

import com.briravik.mp3.video.converter.PathUtils;
import com.briravik.mp3.video.converter.R;
import com.briravik.mp3.video.converter.callback.IConvertCallback;
import com.briravik.mp3.video.converter.datastore.Repository;
import com.briravik.mp3.video.converter.events.VideoConversionEventAdded;
import com.briravik.mp3.video.converter.events.VideoConversionEventException;
import com.briravik.mp3.video.converter.events.VideoConversionEventFinished;
import com.briravik.mp3.video.converter.events.VideoConversionEventProgress;
import com.briravik.mp3.video.converter.events.VideoConversionEventStarted;
import com.briravik.mp3.video.converter.events.VideoConverterParams;
import com.briravik.mp3.video.converter.video.CustomAudioFormat;
import com.briravik.mp3.video.converter.video.CustomVideoFormat;
import com.briravik.mp3.video.converter.video.VideoConverter;

import java.io.File;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class CompressWorker extends Worker {
    private final Context mContext;

    public static final String GROUP = "VideoConvert";
    public static final int PRIORITY = 1;
    /**
     * All three notifications here (converting, completed, failed) are built with this one
     * identifier.
     */
    public static final int NOTIF_ID = 12231;
    private boolean isConverted = false;
    private String tag = "VideoConverter";

    public CompressWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        mContext = context;
    }

    @Override
    public @NonNull
    Result doWork() {
        // WorkManager input data arrives as a flat key/value map, which PathUtils turns back into
        // a VideoConverterParams object.
        final Map<String, Object> params = getInputData().getKeyValueMap();
        // The "added" event carries no parameters because it is posted before the input map has
        // been parsed.
        EventBus.getDefault().post(new VideoConversionEventAdded(null));
        convert(PathUtils.getParamsFromMap(params));
        // Success is returned whatever the converter reports. A failed conversion shows up only
        // through the failure event, the failure notification and repository status -1.
        return Result.success();
    }

    private void convert(final VideoConverterParams mParams) {
        VideoConverter videoConverter;
        EventBus.getDefault().post(new VideoConversionEventStarted(mParams));
        // Repository status codes used by this worker: 1 when started, 2 on success, -1 on
        // failure.
        Repository.getInstance(mContext).update(mParams, 1);
        PugNotification.with(getApplicationContext())
                .load()
                .smallIcon(R.drawable.audio_notif)
                .autoCancel(true)
                .identifier(NOTIF_ID)
                .title("Converting")
                .message("Processing video")
                .ongoing(true)
                .flags(Notification.DEFAULT_ALL)
                .simple()
                .build();

        // The thumbnail is taken from the source path and passed to every branch as album art.
        // Android's createVideoThumbnail returns null when no frame can be read.
        final Bitmap thumb = ThumbnailUtils.createVideoThumbnail(mParams.getmSourceUri(),
                MediaStore.Images.Thumbnails.MINI_KIND);

        // Quality 0 takes precedence over the conversion type. It passes the raw extension string
        // as the format, and no trim times are given.
        if (mParams.getmQuality() == 0) {
            videoConverter = VideoConverter.with(getApplicationContext())
                    .setFile(new File(mParams.getmSourceUri()))
                    .setDestinationFolder(new File(mParams.getmDestUri()))
                    .setCmd(mParams.getmQuality())
                    .setFormat(mParams.getmExtension())
                    .setAlbumArt(thumb)
                    .setMetadata(mParams.getmMetadata());
        } else {
            // Type 2 is the video path. It uses a CustomVideoFormat and sets no quality command or
            // metadata.
            if (mParams.getmTypeOfConversion() == 2) {
                videoConverter = VideoConverter.with(getApplicationContext())
                        .setFile(new File(mParams.getmSourceUri()))
                        .setAlbumArt(thumb)
                        .setDestinationFolder(new File(mParams.getmDestUri()))
                        .setVideoFormat(CustomVideoFormat.getFormat(mParams.getmExtension()));

            } else {
                // In the audio path the quality value is passed as the command, and the extension
                // is mapped through CustomAudioFormat.
                videoConverter = VideoConverter.with(getApplicationContext())
                        .setFile(new File(mParams.getmSourceUri()))
                        .setDestinationFolder(new File(mParams.getmDestUri()))
                        .setAlbumArt(thumb)
                        .setCmd(mParams.getmQuality())
                        .setFormat(CustomAudioFormat.getFormat(mParams.getmExtension()))
                        .setMetadata(mParams.getmMetadata());
            }
        }
        // The callback is attached before the start calls at the end of the method, so no outcome
        // can arrive before it is in place.
        videoConverter.setCallback(new IConvertCallback() {
            @Override
            public void onSuccess(File convertedFile) {
                // Because it reuses NOTIF_ID, this completion notice takes the place of the
                // ongoing "Converting" one. It is also cancelled when tapped.
                PugNotification.with(getApplicationContext())
                        .load()
                        .smallIcon(R.drawable.audio_notif)
                        .autoCancel(true)
                        .identifier(NOTIF_ID)
                        .title("Video Converted")
                        .message(convertedFile.getName() + " conversion completed")
                        .flags(Notification.DEFAULT_ALL)
                        .simple()
                        .build();

                isConverted = true;
                Repository.getInstance(mContext).update(mParams, 2);
                EventBus.getDefault().post(new VideoConversionEventFinished(mParams));
            }

            @Override
            public void onFailure(Exception error) {
                // The error's message text is the only failure detail passed on to subscribers.
                EventBus.getDefault().post(new VideoConversionEventException(mParams, error.getMessage()));
                PugNotification.with(getApplicationContext())
                        .load()
                        .smallIcon(R.drawable.audio_notif)
                        .autoCancel(true)
                        .identifier(NOTIF_ID)
                        .title("Video Failed")
                        .message("Failed to convert")
                        .flags(Notification.DEFAULT_ALL)
                        .simple()
                        .build();

                isConverted = true;
                Repository.getInstance(mContext).update(mParams, -1);
            }
            @Override
            public void onProgress(String message) {
                // Progress text from the converter is forwarded to subscribers unchanged.
                EventBus.getDefault().post(new VideoConversionEventProgress(message));
            }
        });
        if (mParams.getmQuality() == 0) {
            videoConverter.convert();
        } else {
            if (mParams.getmTypeOfConversion() == 2) {
                // Only the video path uses cutVideo, with the start and end times from the
                // parameters.
                videoConverter.cutVideo(mParams.getmStartTime(), mParams.getmEndTime());
            } else {
                // The audio path converts only the span between the start and end times.
                videoConverter.convert(mParams.getmStartTime(), mParams.getmEndTime());
            }
        }
    }
}
