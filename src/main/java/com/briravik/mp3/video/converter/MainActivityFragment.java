/*
 * Wires a file picker, a looping preview player, a two-thumb range bar in seconds and a quality
 * spinner into a VideoConverter run. Picking a file stores its path, resets mDuration to -1 and
 * starts playback. The first progress callback then sets the bar's maximum and the full range from
 * the reported duration. The range listener and the playback loop share mMinValue and mMaxValue,
 * which convertVideo turns into a start time and a length. Views are found in onCreateView and
 * listeners attached in onActivityCreated, so the view fields are set before any listener runs.
 */
package com.briravik.mp3.video.converter;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.afollestad.easyvideoplayer.EasyVideoCallback;
import com.afollestad.easyvideoplayer.EasyVideoPlayer;
import com.crystal.crystalrangeseekbar.widgets.BubbleThumbRangeSeekbar;
import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.briravik.mp3.video.converter.callback.IConvertCallback;
import com.briravik.mp3.video.converter.video.CustomAudioFormat;
import com.briravik.mp3.video.converter.video.VideoConverter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Plays a picked video in a loop between the range thumbs and converts that range to M4A (the
 * original audio) or MP3 (the other qualities) in a chosen folder.
 */
public class MainActivityFragment extends Fragment implements EasyVideoCallback {

    private Context mContext;
    /**
     * -1 marks the current source's duration as unknown; any other value is that duration in
     * seconds.
     */
    private float mDuration = -1;
    private Button mVideoConvert;
    private Button mSelectFile;
    private EasyVideoPlayer videoplayer;
    private String mInputPath;
    private FilePickerDialog dialog;
    private BubbleThumbRangeSeekbar videoSeekbar;
    private Spinner spinner;
    /**
     * Starts at 0, the spinner's first position, so converting without touching the spinner uses
     * that first choice.
     */
    private int mBitrateItem = 0;
    private final static int REQUEST_CODE_EDIT = 12;
    private FFmpeg ffmpeg;
    /**
     * Range bounds in seconds, updated by the range bar and the first progress callback; both are
     * 0 until a video has played.
     */
    private float mMinValue;
    private float mMaxValue;
    SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss", Locale.getDefault());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        mVideoConvert = view.findViewById(R.id.convertButton);
        mSelectFile = view.findViewById(R.id.button);
        videoplayer = view.findViewById(R.id.videoplayer);
        videoSeekbar = view.findViewById(R.id.videoPath);
        spinner = view.findViewById(R.id.spinner);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the pickers, toasts and converter, which are all created after attach.
        mContext = context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        videoplayer.hideControls();
        ffmpeg = FFmpeg.getInstance(mContext);
        videoplayer.setCallback(this);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mBitrateItem = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        videoplayer.setProgressCallback((currentMs, totalMs) -> {
            // mDuration is reset for each picked video, so the seekbar maximum and the range follow
            // the video that plays.
            if (mDuration == -1) {
                // Integer milliseconds divided by 1000 truncate, e.g. 95500 gives 95, so the bar's
                // maximum is a whole number of seconds.
                mDuration = totalMs / 1000;
                mMinValue = 0;
                mMaxValue = mDuration;
                videoSeekbar.setMaxValue(mDuration).apply();
            }

            float newCurrent = currentMs / 1000;
            // Loop playback inside the selected range
            if (newCurrent >= mMaxValue) {
                // mMinValue is cast to int before multiplying, so the loop restarts on a whole
                // second: a start of 12.7 seeks to 12000 ms.
                videoplayer.seekTo((int) mMinValue * 1000);
            }
        });

        videoSeekbar.setOnRangeSeekbarChangeListener((minValue, maxValue) -> {
            // Only a move of the left thumb seeks. Dragging just the right thumb leaves playback
            // where it is, and the loop jumps back once playback passes the new end.
            if (mMinValue != minValue.floatValue()) {
                videoplayer.seekTo((int) (minValue.floatValue() * 1000));
            }
            mMinValue = minValue.floatValue();
            mMaxValue = maxValue.floatValue();
        });

        // The picker opens at /mnt, lists only the given extensions, and in single mode hands the
        // listener one path.
        mSelectFile.setOnClickListener(view -> {
            DialogProperties properties = new DialogProperties();
            properties.selection_mode = DialogConfigs.SINGLE_MODE;
            properties.selection_type = DialogConfigs.FILE_SELECT;
            properties.root = new File("/mnt");
            properties.error_dir = new File("/mnt");
            properties.offset = new File("/mnt");
            properties.extensions = new String[]{
                    "wav",
                    "mp4",
                    "avi",
                    "3gp",
                    "flv",
                    "mov",
                    "mpeg",
                    "m4v",
                    "mkv"
            };
            dialog = new FilePickerDialog(mContext, properties);
            dialog.setTitle("Select a File");
            dialog.setDialogSelectionListener(files -> {
                mInputPath = files[0];
                // Resetting the sentinel makes the next progress callback reload the maximum and
                // widen the range to the whole new video.
                mDuration = -1;
                videoplayer.setSource(Uri.parse(mInputPath));
                Log.e("ConverterDebug", "mInputPath: " + mInputPath);
                videoplayer.hideControls();
                videoplayer.start();
            });

            dialog.show();
        });
        convertSetup();
    }

    /**
     * Pressing convert first asks for an output directory; conversion starts only after one is
     * chosen.
     */
    private void convertSetup() {
        mVideoConvert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogProperties properties = new DialogProperties();
                properties.selection_mode = DialogConfigs.SINGLE_MODE;
                properties.selection_type = DialogConfigs.DIR_SELECT;
                properties.root = new File("/mnt");
                properties.error_dir = new File("/mnt");
                properties.offset = new File("/mnt");
                properties.extensions = null;
                dialog = new FilePickerDialog(mContext, properties);
                dialog.setTitle(getString(R.string.select_directory));
                dialog.setDialogSelectionListener(new DialogSelectionListener() {
                    @Override
                    public void onSelectedFilePaths(String[] files) {
                        // A null or empty selection shows a toast instead of converting.
                        if (files != null && files.length != 0) {
                            convertVideo(files[0]);
                        } else {
                            Toast.makeText(mContext, getString(R.string.select_folder), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public void onPaused(EasyVideoPlayer player) {

    }

    @Override
    public void onStarted(EasyVideoPlayer player) {

    }

    @Override
    public void onPreparing(EasyVideoPlayer player) {

    }

    @Override
    public void onPrepared(EasyVideoPlayer player) {

    }

    @Override
    public void onBuffering(int percent) {

    }

    @Override
    public void onError(EasyVideoPlayer player, Exception e) {
    }

    @Override
    public void onCompletion(EasyVideoPlayer player) {

    }

    @Override
    public void onRetry(EasyVideoPlayer player, Uri source) {

    }

    @Override
    public void onSubmit(EasyVideoPlayer player, Uri source) {

    }

    @Override
    public void onClickVideoFrame(EasyVideoPlayer player) {

    }

    @Override
    public void onPause() {
        super.onPause();

        if (videoplayer != null) {
            // The player is released on every pause and prepared again on resume.
            videoplayer.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only when a video was picked; mDuration is not reset here, so the range chosen
        // before the pause is kept.
        if (mInputPath != null) {
            videoplayer.setSource(Uri.parse(mInputPath));
            videoplayer.start();
        }
    }

    /**
     * With UTC no local offset is added, e.g. 83000 gives "00:01:23". HH wraps at 24 hours.
     */
    private String convertMillisToHHMMSS(int milliseconds) {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        df.setTimeZone(tz);

        return df.format(new Date(milliseconds));
    }

    /**
     * Without a picked video (mInputPath null) the converter reports the missing file. The spinner
     * position is passed unchanged to setCmd.
     */
    private void convertVideo(String destinationPath) {
        // A new converter is set up on each confirmed directory choice, using the range and
        // spinner values at that moment.
        VideoConverter converter = VideoConverter.with(mContext);
        converter.setFile(mInputPath == null ? null : new File(mInputPath));
        converter.setDestinationFolder(new File(destinationPath));
        converter.setCmd(mBitrateItem);
        converter.setFormat(mBitrateItem == 0 ? CustomAudioFormat.M4A : CustomAudioFormat.MP3);

        // The outcome is reported only by toast; progress messages are ignored.
        converter.setCallback(new IConvertCallback() {
            @Override
            public void onSuccess(File convertedFile) {
                Toast.makeText(mContext, getString(R.string.state_converted) + ": " + convertedFile.getName(), Toast.LENGTH_LONG).show();
            }


            @Override
            public void onFailure(Exception error) {
                Log.e("ConverterDebug", "exception in converting -> " + error);
                Toast.makeText(mContext, getString(R.string.failed) + ": " + error.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onProgress(String message) {
            }
        });
        // The start is the left thumb and the length is the range width. Min 65.5 and max 130 give
        // start 65500 ms as "00:01:05" and length 64500 ms as "00:01:04", because the formatter
        // drops the fraction of a second.
        converter.convert(convertMillisToHHMMSS((int) (mMinValue * 1000)), convertMillisToHHMMSS((int) ((mMaxValue - mMinValue) * 1000)));
    }

}
