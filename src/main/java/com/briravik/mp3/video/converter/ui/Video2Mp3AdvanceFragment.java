/*
 * Lets the user preview a video, pick a start and end range on a seek bar, and queue a background
 * job that cuts that range into a chosen folder with title, artist and album tags. The video comes
 * either from the "file" argument or from the system picker. Both paths set mInputPath, load the
 * player and read the clip's metadata. The player's first progress tick sets mDuration and resets
 * the range, and the seek bar listener keeps mMinValue and mMaxValue in seconds, which
 * convertVideo turns into HH:mm:ss strings for the job. Conversion results come back as EventBus
 * events while the fragment is started, and they change the UI only when pd exists.
 */
package com.briravik.mp3.video.converter.ui;

import android.app.Activity;
import android.app.Notification;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import br.com.goncalves.pugnotification.notification.PugNotification;

import com.afollestad.easyvideoplayer.EasyVideoCallback;
import com.afollestad.easyvideoplayer.EasyVideoPlayer;
import com.crystal.crystalrangeseekbar.widgets.BubbleThumbRangeSeekbar;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.briravik.mp3.video.converter.PathUtils;
import com.briravik.mp3.video.converter.R;
import com.briravik.mp3.video.converter.callback.IConvertCallback;
import com.briravik.mp3.video.converter.datastore.Repository;
import com.briravik.mp3.video.converter.events.VideoConversionEventException;
import com.briravik.mp3.video.converter.events.VideoConversionEventFinished;
import com.briravik.mp3.video.converter.events.VideoConversionEventProgress;
import com.briravik.mp3.video.converter.events.VideoConverterParams;
import com.briravik.mp3.video.converter.video.CustomVideoFormat;
import com.briravik.mp3.video.converter.video.VideoConverter;
import com.briravik.mp3.video.converter.workmanager.CompressWorker;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers itself as the player's callback in onActivityCreated; every EasyVideoCallback method
 * below has an empty body.
 */
public class Video2Mp3AdvanceFragment extends Fragment implements EasyVideoCallback {
    /**
     * Request code passed with the video chooser intent and matched again in onActivityResult.
     */
    private static final int REQUEST_TAKE_GALLERY_VIDEO = 123;
    private static final int REQUEST_CODE_EDIT = 12;
    private Context mContext;
    private Button mVideoConvert, mSelectFile, mChangeOutputPathButton;
    /**
     * mMinValue and mMaxValue are the selected range in seconds. mDuration is the clip length in
     * whole seconds, and -1 means the current video has not been measured yet.
     */
    private float mMinValue = 0, mMaxValue = 0, mDuration = -1;
    private BubbleThumbRangeSeekbar mVideoSeekbar;
    private EasyVideoPlayer videoplayer;
    private TextView mVideoPath, mDestinationPathView, mDurationView, mMaximumView, mMinimumView, mAudioView;
    private int mBitrateItem = 0;
    /** Title, artist and album fill the three %s; mMetaData is formatted from it for each video. */
    private static final String METADATA_FORMAT = "-metadata|title=%s|-metadata|artist=%s|-metadata|album=%s";
    /**
     * mDestinationPath is the output folder used at conversion time. mMetaData is the
     * pipe-separated tag argument list built by setMetaData.
     */
    private String mDestinationPath, mMetaData;
    /**
     * Read from the "type" argument in onCreate, which runs before onCreateView, so the view code
     * sees the final value.
     */
    private int mType = 0;
    private String mInputPath;
    private FilePickerDialog dialog;
    /**
     * A new dialog is assigned on each convertVideo call; the event handlers check it for null
     * because events can arrive before any conversion started here.
     */
    private ProgressDialog pd;
    public Video2Mp3AdvanceFragment() {
    }
    private FFmpeg ffmpeg;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_advance_video_cut, container, false);
        mVideoConvert = view.findViewById(R.id.convertVideo);
        mSelectFile = view.findViewById(R.id.button);
        videoplayer = view.findViewById(R.id.videoplayer);
        mVideoPath = view.findViewById(R.id.pathView);
        mDestinationPathView = view.findViewById(R.id.videoPath);
        mDurationView = view.findViewById(R.id.durationView);
        mMinimumView = view.findViewById(R.id.textView6);
        mMaximumView = view.findViewById(R.id.textView7);
        mAudioView = view.findViewById(R.id.audioView);
        Spinner spinner = view.findViewById(R.id.spinner);
        mChangeOutputPathButton = view.findViewById(R.id.button2);
        // Hidden by default; onActivityCreated shows it again only when no input path could be
        // resolved.
        mSelectFile.setVisibility(View.GONE);
        // Type 0 hides the advanced options, the range bar with them. Type 2 also hides the audio
        // info and the bitrate spinner.
        mVideoSeekbar = view.findViewById(R.id.videoRangeBar);
        if (mType == 0) {
            view.findViewById(R.id.advanceOptions).setVisibility(View.GONE);
        } else {
            if (mType == 2) {
                mAudioView.setVisibility(View.GONE);
                spinner.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept as the attached context and cast to AppCompatActivity elsewhere, so the host must
        // be an AppCompatActivity.
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments; a missing "type" key reads as 0, which
        // hides the advanced options.
        Bundle arguments = getArguments();
        mType = arguments.getInt("type");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onActivityCreated is handled as a back press.
        if (item.getItemId() == android.R.id.home) {
            ((AppCompatActivity) mContext).onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires the host to have a support action bar; the up arrow it shows is handled in
        // onOptionsItemSelected.
        ActionBar supportActionBar = ((AppCompatActivity) mContext).getSupportActionBar();
        supportActionBar.setHomeButtonEnabled(true);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        // The default output folder is "VideoConverter" under external storage. If mkdirs fails,
        // the failure is only logged and the path is still used as the destination.
        File destinationPath = new File(
                Environment.getExternalStorageDirectory(), "VideoConverter");
        if (!destinationPath.exists()) {
            if (!destinationPath.mkdirs()) {
                Log.e("devlog,", "failed to create directory");
            }
        }
        mDestinationPath = destinationPath.toString();
        mDestinationPathView.setText(getString(R.string.destination_path) + mDestinationPath);
        videoplayer.setCallback(this);
        videoplayer.setProgressCallback((position, duration) -> {
            // This runs on the first progress tick of each loaded video. The duration in
            // milliseconds is integer-divided, so 125,999 ms becomes 125 s, and the range is reset
            // to cover the whole clip.
            if (mDuration == -1) {
                mDuration = duration / 1000;
                mMinValue = 0;
                mMaxValue = mDuration;
                Log.e("devlog", "Maximum found video to -> " + (int) (mMaxValue * 1000));
                mVideoSeekbar.setMinValue(0).setMaxValue(mDuration).setMaxStartValue(mDuration).apply();
                mMinimumView.setText(convertMillisToHHMMSS((int) mMinValue * 1000));
                mMaximumView.setText(convertMillisToHHMMSS((int) mMaxValue * 1000));
            }

            // Loop playback back to the selected start once the end of the range is reached
            if ((position / 1000) >= mMaxValue) {
                Log.e("devlog", "seeking video after max reached to -> " + (int) (mMinValue * 1000));
                videoplayer.pause();
                videoplayer.seekTo((int) (mMinValue * 1000));
                videoplayer.start();
            }
        });

        // Values are in seconds because the bar's maximum is set to mDuration. Only a change of
        // the start thumb seeks, so dragging just the end thumb lets playback continue.
        mVideoSeekbar.setOnRangeSeekbarChangeListener((minValue, maxValue) -> {
            if (mMinValue != minValue.floatValue()) {
                videoplayer.pause();
                videoplayer.seekTo((int) (minValue.floatValue() * 1000));
                videoplayer.start();
            }
            mMinValue = minValue.floatValue();
            mMaxValue = maxValue.floatValue();
            mMinimumView.setText(convertMillisToHHMMSS((int) mMinValue * 1000));
            mMaximumView.setText(convertMillisToHHMMSS((int) mMaxValue * 1000));
        });

        // The final-value listener only logs; the range fields are already kept up to date by the
        // change listener above.
        mVideoSeekbar.setOnRangeSeekbarFinalValueListener((minValue, maxValue) ->
                Log.d("CRS=>", String.valueOf(minValue) + " : " + String.valueOf(maxValue)));
        // A null "file" argument, or one that cannot be resolved to a path, leaves nothing loaded,
        // reveals the select button instead and keeps Convert off until a pick.
        Uri uri = getArguments().getParcelable("file");
        mInputPath = uri == null ? null : PathUtils.getPath(mContext, uri);
        if (mInputPath != null) {

            videoplayer.setAutoPlay(true);
            videoplayer.setSource(uri);
            mVideoPath.setText(mInputPath);

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(mContext, uri);
            // The duration metadata is in milliseconds and is parsed with Integer.parseInt, which
            // throws if the retriever returns no duration string.
            mDurationView.setText("Duration: " + convertMillisToHHMMSS(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))));
            // Placeholder until the onProgress callback in setUpAudioInfo replaces it with audio
            // details.
            mAudioView.setText("Info: " + "N/A");
            // setMetaData releases the retriever, so it has to be the last use of it.
            setMetaData(retriever);
            setUpAudioInfo();
        } else {
            mSelectFile.setVisibility(View.VISIBLE);
            mVideoConvert.setEnabled(false);
        }
        ffmpeg = FFmpeg.getInstance(mContext);
        // Opens a single-selection directory picker rooted at the current destination folder.
        mChangeOutputPathButton.setOnClickListener(view -> {
            DialogProperties properties = new DialogProperties();
            properties.selection_mode = DialogConfigs.SINGLE_MODE;
            properties.selection_type = DialogConfigs.DIR_SELECT;
            properties.root = new File(mDestinationPath);
            properties.error_dir = new File(DialogConfigs.DEFAULT_DIR);
            properties.offset = new File(DialogConfigs.DEFAULT_DIR);
            properties.extensions = null;

            dialog = new FilePickerDialog(mContext, properties);
            dialog.setTitle("Select a File");

            // An empty selection keeps the previous folder and shows a toast; otherwise the first
            // chosen path becomes the destination.
            dialog.setDialogSelectionListener(files -> {
                if (files == null || files.length == 0) {
                    Toast.makeText(mContext, getString(R.string.select_folder), Toast.LENGTH_LONG).show();
                } else {
                    mDestinationPath = files[0];
                    mDestinationPathView.setText("" + mDestinationPath);
                }
            });

            dialog.show();
        });
        // The chooser's result arrives in onActivityResult under REQUEST_TAKE_GALLERY_VIDEO.
        mSelectFile.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setType("video/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent , "Select Video"), REQUEST_TAKE_GALLERY_VIDEO);
        });
        // Wires the Convert button last, after the destination path and input have been set up.
        convertSetup();
    }

    /**
     * Fills mMetaData from the video's title, artist and album, then releases the retriever.
     */
    private void setMetaData(MediaMetadataRetriever retriever) {
        String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        String album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
        try {
            retriever.release();
        } catch (IOException ignored) {
            // the metadata is already read, so a failed release changes nothing here
        }

        // TextUtils.isEmpty also covers null, so any missing tag falls back to "VideoConverter".
        title = TextUtils.isEmpty(title) ? "VideoConverter" : title;
        artist = TextUtils.isEmpty(artist) ? "VideoConverter" : artist;
        album = TextUtils.isEmpty(album) ? "VideoConverter" : album;

        // Example: title "Song", no artist, album "X" gives
        // "-metadata|title=Song|-metadata|artist=VideoConverter|-metadata|album=X".
        mMetaData = String.format(METADATA_FORMAT, metadataValue(title), metadataValue(artist), metadataValue(album));
    }

    /**
     * '|' is the separator in METADATA_FORMAT. Replacing it in a value keeps the six entries
     * intact, so "AC|DC" becomes "AC/DC".
     */
    private static String metadataValue(String value) {
        return value.replace('|', '/');
    }

    private void setUpAudioInfo() {
        // Queries stream info for mInputPath through VideoConverter; only onProgress acts on the
        // result, while success and failure are ignored.
        VideoConverter.with(mContext)
                .setFile(new File(mInputPath))
                .setCallback(new IConvertCallback() {
                    @Override
                    public void onSuccess(File convertedFile) {
                    }

                    @Override
                    public void onProgress(String progress) {
                        try {
                            // Shows comma fields 1, 2 and 4, so "a,b,c,d,e" gives "Audio Info:
                            // b,c,e". A string with fewer than five fields throws inside the try,
                            // and the earlier text stays.
                            String[] details = progress.split(",");
                            mAudioView.setText("Audio Info: " + details[1] + "," + details[2] + "," + details[4]);
                        } catch (Exception e) {
                            //Ignore exception
                        }
                    }

                    @Override
                    public void onFailure(Exception error) {
                    }
                }).getInfo();
    }

    /**
     * Returns the whole first match or null. The match must start at the beginning of the input,
     * with optional word characters and spaces before "Audio", and it runs to the end of that
     * line. For example, "Stream Audio: aac" returns itself. The match is also printed to standard
     * output.
     */
    public static String extract(String line) {

        Pattern p = Pattern.compile("^\\w*\\s*((?m)Audio.*$)");
        Matcher m = p.matcher(line);
        if (m.find()) {
            System.out.format("'%s'\n", m.group(0));
            return m.group(0);
        }

        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, so cancelling the picker leaves the current video
        // and range as they were.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_TAKE_GALLERY_VIDEO) {
                Uri selectedVideoUri = data.getData();
                String selectedVideoPath = PathUtils.getPath(mContext, selectedVideoUri);
                // A URI that cannot be resolved to a path only shows a toast, and the previous
                // input stays selected.
                if (selectedVideoPath == null) {
                    Toast.makeText(mContext, getString(R.string.select_folder), Toast.LENGTH_LONG).show();
                } else {
                    mInputPath = selectedVideoPath;
                    // The next progress callback resets the range to the new video's length.
                    mDuration = -1;
                    videoplayer.setSource(selectedVideoUri);
                    mVideoPath.setText(selectedVideoPath);
                    mVideoConvert.setEnabled(true);

                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(mContext, selectedVideoUri);
                    mDurationView.setText("Duration: " + convertMillisToHHMMSS(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))));
                    // Here the audio view shows the bitrate metadata directly; this path does not
                    // call setUpAudioInfo.
                    mAudioView.setText("Bitrate: " + retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
                    setMetaData(retriever);
                }
            }
        }
    }

    /**
     * Reads the MediaStore DATA column from the first row of a query on the URI. The cursor is
     * closed in the finally block even when a lookup throws.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void convertSetup() {
        // mDestinationPath is read when the button is clicked, so a folder chosen later in the
        // picker is the one used.
        mVideoConvert.setOnClickListener(view -> convertVideo(mDestinationPath));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback only pauses here; the player itself is released in onDestroyView.
        if (videoplayer != null)
            videoplayer.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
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
    public void onStarted(EasyVideoPlayer player) {

    }

    @Override
    public void onPaused(EasyVideoPlayer player) {

    }

    @Override
    public void onPreparing(EasyVideoPlayer player) {

    }

    @Override
    public void onClickVideoFrame(EasyVideoPlayer player) {

    }

    /**
     * Shared by every convertMillisToHHMMSS call, which sets its zone to UTC again before each
     * format.
     */
    SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");

    /**
     * Formatting in UTC turns the epoch offset into elapsed time, e.g. 3,725,000 -> "01:02:05". HH
     * wraps after 24 hours, and anything under one second is dropped.
     */
    private String convertMillisToHHMMSS(int milliseconds) {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        df.setTimeZone(tz);
        return df.format(new Date(milliseconds));
    }

    private View.OnClickListener setInfoAudio = view -> {
    };

    /**
     * Returns the text after the last dot, or "" when there is none: "clip.final.mp4" gives "mp4"
     * and "video" gives "".
     */
    private String getFileExtension(File file) {
        String name = file.getName();
        int lastIndexOf = name.lastIndexOf(".");
        if (lastIndexOf == -1)
            return "";
        return name.substring(lastIndexOf + 1);
    }

    private void convertVideo(String destinationPath) {
        // Configured as indeterminate and not cancelable; the event handlers below update or
        // dismiss it.
        pd = new ProgressDialog(mContext);
        pd.setTitle("Processing");
        pd.setMessage("Converting to audio");
        pd.setIndeterminate(true);
        pd.setCancelable(false);
        File inputFile = new File(mInputPath);
        // A file with the input's name and the cut's format already in the destination aborts the
        // job. This posts an error event and shows a notification, and nothing is queued.
        if (PathUtils.getConvertedFile(new File(destinationPath, PathUtils.getFileName(inputFile)), CustomVideoFormat.getFormat(getFileExtension(inputFile)).getFormat()).exists()) {
            EventBus.getDefault().post(new VideoConversionEventException("File already exists"));
            // Reusing CompressWorker.NOTIF_ID replaces any earlier notification with that id rather
            // than stacking a new one.
            PugNotification.with(mContext)
                    .load()
                    .smallIcon(R.drawable.audio_notif)
                    .autoCancel(true)
                    .identifier(CompressWorker.NOTIF_ID)
                    .title("Converter Failed")
                    .message("File already exist in the destination folder")
                    .flags(Notification.DEFAULT_ALL)
                    .simple()
                    .build();
            return;
        }
        // mMaxValue is still 0 when no range was set, for example before the first progress tick,
        // so the player's duration in seconds is used as the end instead.
        if (mMaxValue == 0) {
            mMaxValue = videoplayer.getDuration() / 1000;
        }
        Log.e("devlog", "TIme:::: -> " +
                convertMillisToHHMMSS((int) (mMinValue * 1000)) + "\n\n" +
                convertMillisToHHMMSS((int) (((mMaxValue - mMinValue) * 1000))));
        // With a range of 12.5 to 47 s, the start is "00:00:12" and the length is 34,500 ms, which
        // gives "00:00:34". The last argument truncates 34.5 to 34 before multiplying, which also
        // gives "00:00:34".
        handleActionCut(mInputPath, destinationPath, getFileExtension(inputFile),
                convertMillisToHHMMSS((int) (mMinValue * 1000)),
                convertMillisToHHMMSS((int) (((mMaxValue - mMinValue) * 1000))),
                mMetaData, convertMillisToHHMMSS((int) (mMaxValue - mMinValue) * 1000));
        ((AppCompatActivity) mContext).getSupportFragmentManager()
                .beginTransaction().replace(R.id.content, new OptionsSplashFragment(),
                "OptionsSplashFragment").commit();
    }

    private void handleActionCut(String videoPath,
                                 String destinationPath,
                                 String extension,
                                 String startTime,
                                 String duration,
                                 String metaData, String durationForMessage) {
        // Builds the same output file that convertVideo checked for existence: the input's name
        // with the format mapped from its extension, inside the destination folder.
        File outputEmpty = PathUtils.getConvertedFile(new File(destinationPath, PathUtils.getFileName(new File(videoPath))), CustomVideoFormat.getFormat(extension).getFormat());
        // endTime receives the length of the range, not its end position. The session gets a fresh
        // random id from PathUtils.
        VideoConverterParams param = new VideoConverterParams.VideoParamsBuilder(videoPath, destinationPath)
                .extension(extension)
                .metadata(metaData)
                .startTime(startTime)
                .endTime(duration)
                .quality(-1)
                .type(2)
                .fileName(outputEmpty)
                .session(PathUtils.getRandomId())
                .duration(durationForMessage).build();
        // The parameters are flattened into WorkManager Data so that CompressWorker can read them
        // as its input.
        Data data = new Data.Builder().putAll(PathUtils.setParamsToMap(param)).build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(CompressWorker.class)
                .setInputData(data)
                .build();
        // The request's UUID is stored as the job id before the repository insert, so the saved
        // parameters include it.
        param.setJobId(request.getId().toString());
        Log.e("devlog","Video CUt: mAudioType File:" + param.getJobId());
        Repository.getInstance(mContext).insert(PathUtils.getParamsToDbData(param));
        // Enqueued only after the database insert above.
        WorkManager.getInstance().enqueue(request);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop, so events posted while the fragment
        // is stopped do not reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Frees the player with the view; the null check covers a view that never inflated it.
        if (videoplayer !=null)
            videoplayer.release();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoConverted(VideoConversionEventFinished results) {
        // Closes the progress dialog when a conversion finished event arrives; no other UI
        // changes.
        if (pd != null)
            pd.dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoConversionError(VideoConversionEventException results) {
        // convertVideo sets pd before posting its "File already exists" event, so that event also
        // shows this error dialog.
        if (pd != null) {
            pd.dismiss();
            new AlertDialog.Builder(mContext).setTitle("Error").setMessage("Failed to convert")
                    .setPositiveButton("Close", (dialogInterface, i) -> dialogInterface.dismiss()).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoConversionProgress(VideoConversionEventProgress results) {
        if (pd != null) {
            // Appends the worker's progress message to the localized "converting" label.
            pd.setMessage(getString(R.string.converting) + " :" + results.getMessage());
        }
    }
}
