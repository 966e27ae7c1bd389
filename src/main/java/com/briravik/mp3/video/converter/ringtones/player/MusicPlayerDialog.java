package com.briravik.mp3.video.converter.ringtones.player;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.briravik.mp3.video.converter.R;

import java.io.IOException;

/**
 * Plays one audio file of the ringtone list: its title and type icon, and a play/pause button.
 * Playback starts when the dialog opens; the player is released when the dialog closes.
 */
public class MusicPlayerDialog extends DialogFragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_FILE_PATH = "file_path";
    private static final String ARG_AUDIO_URI = "audio_uri";
    private static final String ARG_ICON = "icon";
    private static final String ARG_POSITION = "position";

    private MediaPlayer mPlayer;
    private ImageButton mPlayPause;

    /**
     * @param filePath the file that is played
     * @param audioUri the media store Uri of that file
     * @param iconRes  the drawable of the audio's type (ringtone, alarm, notification, music)
     * @param position the row of the list the audio was opened from
     */
    public static MusicPlayerDialog newInstance(String title, String filePath, String audioUri, int iconRes, int position) {
        MusicPlayerDialog dialog = new MusicPlayerDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_FILE_PATH, filePath);
        args.putString(ARG_AUDIO_URI, audioUri);
        args.putInt(ARG_ICON, iconRes);
        args.putInt(ARG_POSITION, position);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_music_player, null);
        ((ImageView) view.findViewById(R.id.playerIcon)).setImageResource(args.getInt(ARG_ICON));
        ((TextView) view.findViewById(R.id.playerTitle)).setText(args.getString(ARG_TITLE));
        mPlayPause = view.findViewById(R.id.playerPlayPause);
        mPlayPause.setOnClickListener(v -> togglePlayback());
        startPlayer(args.getString(ARG_FILE_PATH));
        return new AlertDialog.Builder(requireContext())
                .setView(view)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    private void startPlayer(String filePath) {
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(mp -> showPlaying(false));
        try {
            mPlayer.setDataSource(filePath);
            mPlayer.prepare();
            mPlayer.start();
            showPlaying(true);
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Log.e("MusicPlayerDialog", "Cannot play " + filePath, e);
            Toast.makeText(requireContext(), R.string.cannot_play, Toast.LENGTH_LONG).show();
            mPlayer.release();
            mPlayer = null;
            mPlayPause.setEnabled(false);
            showPlaying(false);
        }
    }

    private void togglePlayback() {
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            showPlaying(false);
        } else {
            mPlayer.start();
            showPlaying(true);
        }
    }

    /** The button shows the action a tap does: pause while playing, play otherwise. */
    private void showPlaying(boolean playing) {
        mPlayPause.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    @Override
    public void onDestroyView() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroyView();
    }
}
