/*
 * Hosts a video player, takes a video either from the arguments or from a picker, and queues a
 * background job that extracts its audio into a chosen folder. The arguments carry the video Uri
 * under "file" and the mode under "type". Type 0 converts the whole file using the audio codec
 * read from an ffmpeg probe. Any other type adds a range bar in seconds and a quality spinner.
 * Loading a video sets mInputPath, resets the range, fills mMetaData and starts the probe; Convert
 * then builds job parameters, records them in Repository, enqueues a CompressWorker through
 * WorkManager and swaps in OptionsSplashFragment, while EventBus conversion events reach this
 * fragment only between onStart and onStop.
 */
package com.briravik.mp3.video.converter.ui;

import android.app.Activity;
import android.app.Notification;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.AdapterView;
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
import com.briravik.mp3.video.converter.callback.IAdmobInterstitial;
import com.briravik.mp3.video.converter.callback.IConvertCallback;
import com.briravik.mp3.video.converter.datastore.Repository;
import com.briravik.mp3.video.converter.events.VideoConversionEventException;
import com.briravik.mp3.video.converter.events.VideoConversionEventFinished;
import com.briravik.mp3.video.converter.events.VideoConversionEventProgress;
import com.briravik.mp3.video.converter.events.VideoConverterParams;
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

public class Video2Mp3BasicFragment extends Fragment implements EasyVideoCallback {
    private FilePickerDialog dialog;
    private static final int REQUEST_CODE_EDIT = 12;
    private TextView mDurationView, mVideoPath, mDestinationPathView,mMinimumView, mMaximumView, mAudioView;
    private Button mVideoConvert;
    private Button mChangeOutputPathButton, mSelectFile, infoButton;
    private ProgressDialog pd;
    private Context mContext;
    private EasyVideoPlayer videoplayer;
    private FFmpeg ffmpeg;
    private String mInputPath;
    private String mDestinationPath;
    private BubbleThumbRangeSeekbar mVideoSeekbar;
    /**
     * Bounds of the selected range in seconds, possibly fractional, as reported by the range bar;
     * mMaxValue stays 0 until the first progress callback or the first change of the bar.
     */
    private float mMinValue = 0, mMaxValue = 0;
    /**
     * Video length in seconds; -1 tells the next progress callback to initialise the range bar,
     * and loading a picked video sets it back to -1.
     */
    private float mDuration = -1;
    private Spinner spinner;
    private int mBitrateItem = 0;   //used for holding items position of quality
    private IAdmobInterstitial mAdmobListener;
    /**
     * Read from the arguments in onCreate; 0 selects the whole-file mode, any other value the
     * trimmed mode with quality selection.
     */
    private int mType;

    /**
     * Each '|' separates ffmpeg arguments, and the three %s are filled in the order title, artist,
     * album. mMetaData is formatted from it each time a video is loaded.
     */
    private static final String METADATA_FORMAT = "-metadata|'title=%s'|-metadata|'artist=%s'|-metadata|'album=%s'";
    /**
     * Ready-made ffmpeg metadata arguments for the current video, set by setMetaData; null until a
     * video has been loaded.
     */
    private String mMetaData;
    /**
     * Shared formatter; convertMillisToHHMMSS sets it to UTC before each use, so a millisecond
     * count prints as a duration and not as a local clock time.
     */
    SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
    private static final int REQUEST_TAKE_GALLERY_VIDEO = 123;
    /**
     * Codec name taken from the probe output; it stays "mp3" until a probe line matches, and keeps
     * the last matched value when a later video's probe does not match.
     */
    private String mAudioType = "mp3";
    private View.OnClickListener setInfoAudio = view -> {

    };

    public Video2Mp3BasicFragment() {
        // Required empty public constructor
    }

    /**
     * Runs after onCreate, so mType is already known when deciding which controls to hide; the
     * pick button starts hidden and only onActivityCreated shows it, when no usable video was
     * passed in.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_advance_video_mp3, container, false);
        mVideoConvert = root.findViewById(R.id.convertButton);
        mSelectFile = root.findViewById(R.id.button);
        videoplayer = root.findViewById(R.id.videoplayer);
        mVideoPath = root.findViewById(R.id.pathView);
        mDestinationPathView = root.findViewById(R.id.videoPath);
        mDurationView = root.findViewById(R.id.durationView);
        mAudioView= root.findViewById(R.id.audioView);
        mChangeOutputPathButton = root.findViewById(R.id.button2);
        infoButton = root.findViewById(R.id.infoButton);
        mMinimumView = root.findViewById(R.id.textView6);
        mMaximumView = root.findViewById(R.id.textView7);
        mSelectFile.setVisibility(View.GONE);

        mVideoSeekbar = root.findViewById(R.id.videoRangeBar);
        spinner = root.findViewById(R.id.spinner);

        // Whole-file mode ignores the range and quality, so their controls are hidden; mMinValue
        // and mMaxValue are still used by the playback loop.
        if (mType == 0) {
            root.findViewById(R.id.advanceOptions).setVisibility(View.GONE);
            spinner.setVisibility(View.GONE);
            mVideoSeekbar.setVisibility(View.GONE);
        }
        return root;
    }


    /**
     * Keeps the host as mContext; later code casts it to AppCompatActivity for the action bar,
     * back navigation and fragment transactions, so the host must be one.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * The arguments bundle must be present; a missing "type" key reads as 0, the whole-file mode.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mType = args.getInt("type");
    }

    /**
     * The action-bar up arrow acts as the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            ((AppCompatActivity) mContext).onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Wires the controls once the host activity exists: action bar, destination folder, player
     * callbacks, range bar, the incoming video and the convert button; the view fields from
     * onCreateView must already be set.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ActionBar actionBar = ((AppCompatActivity) mContext).getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Default output folder under external storage; when mkdirs fails only a log line is
        // written, and the path is still used as the destination.
        File mediaStorage = new File(Environment.getExternalStorageDirectory(), getString(R.string.default_dir_path));
        if (!mediaStorage.exists()) {
            if (!mediaStorage.mkdirs()) {
                Log.e("appdev,", "failed to create directory");
            }
        }
        mDestinationPath = mediaStorage.toString();
        mDestinationPathView.setText(getString(R.string.destination_path) + mDestinationPath);
        videoplayer.setCallback(this);

        infoButton.setOnClickListener(setInfoAudio);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 keeps the detected audio type; any other position converts to mp3
                // (see convertVideo).
                mBitrateItem = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // Progress arrives in milliseconds while the range bar works in seconds. The range is
        // initialised while mDuration is still -1, once for each loaded video.
        videoplayer.setProgressCallback((position, total) -> {
            if (mDuration == -1) {
                // Example: total 125400 ms gives 125 s, so the bar spans 0 to 125 with both thumbs
                // at the ends.
                mDuration = total / 1000;
                mMinValue = 0;
                mMaxValue = mDuration;
                Log.e("appdev", "Maximum found video to -> " + (int) (mMaxValue * 1000));
                mVideoSeekbar.setMinValue(0);
                mVideoSeekbar.setMaxValue(mDuration).setMaxStartValue(mDuration).apply();
                mMinimumView.setText(convertMillisToHHMMSS((int) (mMinValue) * 1000));
                mMaximumView.setText(convertMillisToHHMMSS((int) (mMaxValue) * 1000));
            }
            // loop playback back to the start of the selected range
            if (position / 1000 >= mMaxValue) {
                // With a range of 10 to 60 s, position 60500 ms gives 60, which reaches the end
                // and seeks back to 10000 ms.
                videoplayer.seekTo((int) (mMinValue) * 1000);
            }
        });

        mVideoSeekbar.setOnRangeSeekbarChangeListener((minValue, maxValue) -> {
            // Only a moved start thumb seeks the player, so dragging the end thumb does not
            // interrupt playback.
            if (mMinValue != minValue.floatValue()) {
                videoplayer.seekTo((int) (minValue.floatValue() * 1000));
            }
            mMinValue = minValue.floatValue();
            mMaxValue = maxValue.floatValue();
            mMinimumView.setText(convertMillisToHHMMSS((int) (mMinValue) * 1000));
            mMaximumView.setText(convertMillisToHHMMSS((int) (mMaxValue) * 1000));
        });

        Bundle bun = getArguments();
        Uri mVideoUri = bun.getParcelable("file");
        // A Uri that cannot be resolved to a path is treated as no file: Convert waits for a pick.
        String path = mVideoUri == null ? null : PathUtils.getPath(mContext, mVideoUri);
        // Without a path the pick button is shown and Convert stays disabled until
        // onActivityResult loads a video.
        if (path == null) {
            mSelectFile.setVisibility(View.VISIBLE);
            mVideoConvert.setEnabled(false);
        } else {
            mInputPath = path;
            videoplayer.setAutoPlay(true);
            videoplayer.setSource(mVideoUri);
            mVideoPath.setText(path);
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // The retriever is released inside setMetaData, so the duration must be read before
            // that call.
            retriever.setDataSource(mContext, mVideoUri);
            // METADATA_KEY_DURATION is in milliseconds, which is what convertMillisToHHMMSS
            // expects.
            mDurationView.setText("Duration: " + convertMillisToHHMMSS(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))));
            mAudioView.setText("Info: N/A");

            setMetaData(retriever);
            // Starts an asynchronous probe that later fills mAudioView and mAudioType.
            setUpAudioInfo();
        }

        ffmpeg = FFmpeg.getInstance(mContext);
        mChangeOutputPathButton.setOnClickListener(view -> {
            // Directory picker opened at the current destination; a selection replaces
            // mDestinationPath, while an empty one shows a toast and keeps the old folder.
            DialogProperties properties = new DialogProperties();
            properties.selection_mode = DialogConfigs.SINGLE_MODE;
            properties.selection_type = DialogConfigs.DIR_SELECT;
            properties.root = new File(mDestinationPath);
            properties.error_dir = new File("/mnt");
            properties.offset = new File("/mnt");
            properties.extensions = null;
            dialog = new FilePickerDialog(mContext, properties);
            dialog.setTitle("Select a File");

            dialog.setDialogSelectionListener(strings -> {
                if (strings == null || strings.length == 0) {
                    Toast.makeText(mContext, getString(R.string.select_folder), Toast.LENGTH_LONG).show();
                } else {
                    mDestinationPath = strings[0];
                    mDestinationPathView.setText("" + mDestinationPath);
                }
            });
            dialog.show();

        });

        // Any app that handles ACTION_GET_CONTENT for video types may supply the file; the result
        // comes back in onActivityResult under REQUEST_TAKE_GALLERY_VIDEO.
        mSelectFile.setOnClickListener(view -> {
            Intent fileIntent = new Intent();
            fileIntent.setType("video/*"); // intent type to filter application based on your requirement
            fileIntent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(fileIntent, "Select Video"), REQUEST_TAKE_GALLERY_VIDEO);
        });
        convertSetup();
    }

    /**
     * Fills mMetaData from the video's title, artist and album, then releases the retriever.
     */
    private void setMetaData(MediaMetadataRetriever retriever) {
        // Any of the three keys can be absent and return null; the fallbacks below replace it.
        String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        String album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
        try {
            retriever.release();
        } catch (IOException ignored) {
            // the metadata is already read, so a failed release changes nothing here
        }

        // Empty or missing values become "VideoConverter", so the format always gets three
        // non-empty strings.
        title = TextUtils.isEmpty(title) ? "VideoConverter" : title;
        artist = TextUtils.isEmpty(artist) ? "VideoConverter" : artist;
        album = TextUtils.isEmpty(album) ? "VideoConverter" : album;

        // Example: title "Clip" with no artist or album gives
        // -metadata|'title=Clip'|-metadata|'artist=VideoConverter'|-metadata|'album=VideoConverter'.
        mMetaData = String.format(METADATA_FORMAT, metadataValue(title), metadataValue(artist), metadataValue(album));
    }

    private static String metadataValue(String value) {
        // '|' separates the ffmpeg arguments, so it cannot appear inside a value
        return value.replace('|', ' ');
    }

    /**
     * Runs the probe from VideoConverter.getInfo on mInputPath and parses the audio stream line
     * from its progress messages; success and failure are ignored, so mAudioView keeps "Info: N/A"
     * when no line is parsed.
     */
    private void setUpAudioInfo(){
        VideoConverter.with(mContext)
                .setFile(new File(mInputPath))
                .setCallback(new IConvertCallback() {
                    @Override
                    public void onSuccess(File convertedFile) {

                    }

                    @Override
                    public void onFailure(Exception error) {

                    }

                    @Override
                    public void onProgress(String message) {
                        // A line such as "Stream #0:1: Audio: aac (LC), 44100 Hz, stereo, fltp,
                        // 128 kb/s" splits on commas into the codec part, sample rate, layout,
                        // sample format and bitrate.
                        if(message.contains("Audio:")) {
                            try {
                                String[] msgSplit = message.split(",");
                                // Group 2 takes the whole codec name after "Audio: ", e.g.
                                // "vorbis".
                                String patternString1 = "(.*Audio:) (\\w+)(.*)";
                                Pattern pattern = Pattern.compile(patternString1);
                                Matcher matcher = pattern.matcher(msgSplit[0]);
                                if (matcher.matches()) {
                                    Log.e("appdev", "The codec is 0 " + matcher.group(0));
                                    Log.e("appdev", "The codec is 1 " + matcher.group(1));
                                    Log.e("appdev", "The codec is 1 " + matcher.group(2));
                                    // For that line group 2 is "aac", which convertVideo later
                                    // uses as the output extension in whole-file mode and for
                                    // quality position 0.
                                    mAudioType = matcher.group(2);

                                }

                                // When the first part did not match, group(2) throws
                                // IllegalStateException, and a line with fewer than five parts
                                // throws ArrayIndexOutOfBoundsException; the catch leaves the view
                                // unchanged in both cases. For the sample line the view shows
                                // "Audio Info: aac, 44100 Hz, stereo, 128 kb/s", skipping part 3.
                                if(!TextUtils.isEmpty(matcher.group(2))){
                                    mAudioView.setText("Audio Info: " + matcher.group(2)+","+msgSplit[1]+","+msgSplit[2]+","+msgSplit[4]);
                                }else {
                                    mAudioView.setText("Audio Info: " + msgSplit[1] + "," + msgSplit[2] + "," + msgSplit[4]);
                                }
                            }
                            catch (Exception e){

                            }
                        }
                    }
                }).getInfo();
    }

    /**
     * Returns the text from the start of the input to the end of its first line when that line is
     * an optional word, optional spaces, then "Audio"; the (?m) flag makes $ stop at a line end.
     * Example: "Stream Audio: aac\nmore" gives "Stream Audio: aac", and no match gives null.
     */
    public static String extract(String line) {

        String regexString ="^\\w*\\s*((?m)Audio.*$)";
        Pattern pattern = Pattern.compile(regexString);
        Matcher matcher = pattern.matcher(line);
        while(matcher.find()){
            System.out.format("'%s'\n", matcher.group(0));
            return matcher.group(0);
        }
        return null;



    }

    /**
     * Handles only a successful video pick; cancelled picks and other request codes are ignored,
     * and data must be non-null whenever RESULT_OK arrives here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_TAKE_GALLERY_VIDEO) {
                Uri videoUri = data.getData();
                String path = PathUtils.getPath(mContext, videoUri);
                if (path == null) {
                    Toast.makeText(mContext, getString(R.string.select_folder), Toast.LENGTH_LONG).show();
                } else {
                    File file = new File(Uri.parse(path).getPath());
                    Log.e("appdev","mInputPath: " + path + " -> " + videoUri.toString() + " \n-> " + file.getPath().replace(" ", "\\ "));
                    mInputPath = path;
                    // The next progress callback sets the range from the new video's length.
                    mDuration = -1;
                    videoplayer.setSource(videoUri);
                    mVideoPath.setText(path);
                    // Re-enables Convert, which onActivityCreated disabled when no video was
                    // passed in.
                    mVideoConvert.setEnabled(true);
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(mContext, videoUri);
                    mDurationView.setText("Duration: " + convertMillisToHHMMSS(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))));
                    mAudioView.setText("Info: N/A");
                    // Same order as in onActivityCreated: the duration is read first, then
                    // setMetaData releases the retriever.
                    setMetaData(retriever);
                    setUpAudioInfo();
                }
            }
        }
    }

    /**
     * Looks up the MediaStore DATA column for a content Uri and returns the first row's value; the
     * cursor is closed in finally whether or not the read throws.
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
        // The lambda reads mDestinationPath at click time, so a folder chosen later in the picker
        // is the one used.
        mVideoConvert.setOnClickListener(view -> convertVideo(mDestinationPath));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops playback while the fragment is not in the foreground.
        if (videoplayer != null) {
            videoplayer.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Formats a millisecond count as HH:mm:ss by treating it as a UTC instant after the epoch.
     * Example: 83000 gives 00:01:23; hours wrap after 24, so 90000000 (25 h) gives 01:00:00.
     */
    private String convertMillisToHHMMSS(int milliseconds) {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        df.setTimeZone(tz);
        return df.format(new Date(milliseconds));
    }

    /**
     * Checks for an existing output, chooses whole-file or ranged conversion from mType and
     * mBitrateItem, queues the job and replaces this fragment. pd is created anew on each press,
     * before any check, and the EventBus handlers act on the latest one.
     */
    private void convertVideo(String destinationPath) {
        pd = new ProgressDialog(mContext);
        pd.setTitle(getString(R.string.processing));
        pd.setMessage(getString(R.string.converting));
        pd.setIndeterminate(true);
        pd.setCancelable(false);

        // The output name comes from the input file name placed in the destination folder.
        File f = new File(destinationPath, PathUtils.getFileName(new File(mInputPath)));

        // The name the job below writes: the detected audio type, or mp3 for the other qualities.
        File fileName = PathUtils.getConvertedFile(f, mType == 0 || mBitrateItem == 0 ? mAudioType : "mp3");
        Log.e("VideoConvert","f name: " +fileName.getPath());
        // When that file already exists in the destination, nothing is queued. An exception event
        // and a failure notification are posted instead.
        if (fileName.exists()) {
            // While this fragment is registered, onVideoConversionError receives this event on the
            // main thread, and pd already exists, so the error dialog appears.
            EventBus.getDefault().post(new VideoConversionEventException("File already exists"));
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
        if (mType == 0) {
            Log.e("appdev","mAudioType:" + mAudioType);
            // The duration is the player's full length; 125400 ms, for example, gives 00:02:05.
            handleActionConvert(mInputPath, destinationPath, 0,mAudioType,mMetaData,convertMillisToHHMMSS(videoplayer.getDuration()));
        } else {
            // With no progress callback yet, the player's length in whole seconds serves as the
            // range end.
            if (mMaxValue == 0) {
                mMaxValue = videoplayer.getDuration() / 1000;
            }
            if (mBitrateItem == 0) {
                // Example: range 10.5 to 60 s gives start 00:00:10, a length from 49500 ms of
                // 00:00:49, and a last argument from (int) 49.5 * 1000 = 49000 ms, also 00:00:49.
                handleActionConvertRange(mInputPath, destinationPath, mBitrateItem,mAudioType,mMetaData,convertMillisToHHMMSS((int) (mMinValue * 1000)), convertMillisToHHMMSS((int) ((mMaxValue - mMinValue) * 1000)),convertMillisToHHMMSS((int) (mMaxValue - mMinValue) * 1000));
            } else {
                handleActionConvertRange(mInputPath, destinationPath, mBitrateItem,"mp3",mMetaData,convertMillisToHHMMSS((int) (mMinValue * 1000)), convertMillisToHHMMSS((int) ((mMaxValue - mMinValue) * 1000)),convertMillisToHHMMSS((int) (mMaxValue - mMinValue) * 1000));
            }
        }
        ((AppCompatActivity) mContext).getSupportFragmentManager().beginTransaction().
                replace(R.id.content, new OptionsSplashFragment(), "OptionsSplashFragment").commit();

    }
    /**
     * Queues a whole-file job (type 0): the parameters get a fresh session id and are flattened
     * into WorkManager Data for CompressWorker.
     */
    private void handleActionConvert(String input_path, String destinationPath, int quality,String type,String metadataString,String duration) {
        File f = new File(destinationPath, PathUtils.getFileName(new File(input_path)));
        File fileName = PathUtils.getConvertedFile(f, type);
        VideoConverterParams jobData = new VideoConverterParams.VideoParamsBuilder(input_path, destinationPath)
                .quality(quality)
                .extension(type)
                .metadata(metadataString)
                .type(0)
                .fileName(fileName)
                .session(PathUtils.getRandomId())
                .duration(duration)
                .build();

        Data inputData = new Data.Builder()
                .putAll(PathUtils.setParamsToMap(jobData))
                .build();

        OneTimeWorkRequest mRequest = new OneTimeWorkRequest.Builder(CompressWorker.class)
                .setInputData(inputData)
                .build();

        // The request id is known once build() returns, so it is set as the job id before the
        // repository record is built and before enqueue.
        jobData.setJobId(mRequest.getId().toString());
        Log.e("appdev","mAudioType File:" +jobData.getJobId());
        Repository.getInstance(mContext).insert(PathUtils.getParamsToDbData(jobData));
        WorkManager.getInstance().enqueue(mRequest);
    }

    /**
     * Queues a trimmed job (type 1) with a start time and a length. Otherwise it follows
     * handleActionConvert.
     */
    private void handleActionConvertRange(String input_path, String destinationPath, int quality,String type,String metadataString, String starttime,String lasttime,String duration) {
        File f = new File(destinationPath, PathUtils.getFileName(new File(input_path)));
        File fileName = PathUtils.getConvertedFile(f, type);
        // startTime gets the range start and endTime the range length, both as HH:mm:ss strings,
        // while duration is passed through as given.
        VideoConverterParams jobData = new VideoConverterParams.VideoParamsBuilder(input_path, destinationPath)
                .quality(quality)
                .extension(type)
                .metadata(metadataString)
                .startTime(starttime)
                .endTime(lasttime)
                .type(1)
                .fileName(fileName)
                .session(PathUtils.getRandomId())
                .duration(duration)
                .build();

        Data inputData = new Data.Builder()
                .putAll(PathUtils.setParamsToMap(jobData))
                .build();

        OneTimeWorkRequest mRequest = new OneTimeWorkRequest.Builder(CompressWorker.class)
                .setInputData(inputData)
                .build();

        jobData.setJobId(mRequest.getId().toString());
        Log.e("appdev","mAudioType File:" +jobData.getJobId());
        Repository.getInstance(mContext).insert(PathUtils.getParamsToDbData(jobData));
        WorkManager.getInstance().enqueue(mRequest);

    }

    @Override
    public void onStart() {
        super.onStart();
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
        // Frees the player's media resources together with its view.
        if (videoplayer != null) {
            videoplayer.release();
        }

    }

    /**
     * Runs on the main thread, which the dialog calls require.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoConverted(VideoConversionEventFinished event) {

        if (pd != null) {
            pd.dismiss();
        }
    }

    /**
     * The error dialog appears only when convertVideo has created pd in this fragment; without it
     * the event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoConversionError(VideoConversionEventException event) {
        if (pd != null) {
            pd.dismiss();
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.error)
                    .setMessage(R.string.failed)
                    .setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * Appends the event's message to the converting text of the current dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoConversionProgress(VideoConversionEventProgress event) {
        if (pd != null) {
            pd.setMessage(getString(R.string.converting) + " :" + event.getMessage());
        }
    }

    /**
     * The player callbacks from here on are required by EasyVideoCallback; of them, only onError
     * does anything.
     */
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
    public void onPrepared(EasyVideoPlayer player) {

    }

    @Override
    public void onBuffering(int percent) {

    }

    /**
     * Stops playback and tells the user the format is not supported; the dialog's button only
     * closes it.
     */
    @Override
    public void onError(EasyVideoPlayer player, Exception e) {
        videoplayer.stop();
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.error)
                .setMessage(R.string.not_supported)
                .setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onClickVideoFrame(EasyVideoPlayer player) {

    }

    @Override
    public void onCompletion(EasyVideoPlayer player) {

    }

    @Override
    public void onSubmit(EasyVideoPlayer player, Uri source) {

    }

    @Override
    public void onRetry(EasyVideoPlayer player, Uri source) {

    }
}
