// Stand-in for com.afollestad.easyvideoplayer.EasyVideoPlayer (EasyVideoPlayer library, not served here):
// a video view that plays its source through android.media.MediaPlayer and reports to its callbacks.
package com.afollestad.easyvideoplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.ImageButton;

/**
 * A TextureView for the picture and a play/pause button as its controls. The source is prepared
 * asynchronously; it starts once prepared when autoplay is on or start() was called before.
 * While playing, the progress callback gets position and duration every {@link #PROGRESS_INTERVAL_MS}.
 */
public class EasyVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {

    private static final int PROGRESS_INTERVAL_MS = 100;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ImageButton mControls;
    private EasyVideoCallback mCallback;
    private EasyVideoProgressCallback mProgressCallback;
    private MediaPlayer mPlayer;
    private Surface mSurface;
    private boolean mPrepared;
    private boolean mAutoPlay;
    private boolean mStartWhenPrepared;

    private final Runnable mProgressTick = new Runnable() {
        @Override
        public void run() {
            if (mPlayer == null || !mPrepared) {
                return;
            }
            if (mProgressCallback != null) {
                mProgressCallback.onVideoProgressUpdate(mPlayer.getCurrentPosition(), mPlayer.getDuration());
            }
            // The callback may have paused, released or restarted the player.
            mHandler.removeCallbacks(this);
            if (mPlayer != null && mPrepared && mPlayer.isPlaying()) {
                mHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public EasyVideoPlayer(Context context) {
        this(context, null);
    }

    public EasyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextureView texture = new TextureView(context);
        texture.setSurfaceTextureListener(this);
        texture.setOnClickListener(v -> {
            if (mCallback != null) {
                mCallback.onClickVideoFrame(this);
            }
        });
        addView(texture, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // The controls are only this play/pause button, whereas the library's player shows a
        // control bar with a seek bar and position and duration labels.
        mControls = new ImageButton(context);
        mControls.setImageResource(android.R.drawable.ic_media_play);
        mControls.setOnClickListener(v -> {
            if (mPlayer != null && mPrepared && mPlayer.isPlaying()) {
                pause();
            } else {
                start();
            }
        });
        addView(mControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.START));
    }

    public void setCallback(EasyVideoCallback callback) {
        mCallback = callback;
    }

    public void setProgressCallback(EasyVideoProgressCallback callback) {
        mProgressCallback = callback;
    }

    public void setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
    }

    /** Drops the current source and starts preparing the new one. */
    public void setSource(Uri source) {
        release();
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(mp -> {
            mPrepared = true;
            if (mCallback != null) {
                mCallback.onPrepared(this);
            }
            if (mAutoPlay || mStartWhenPrepared) {
                start();
            }
        });
        mPlayer.setOnBufferingUpdateListener((mp, percent) -> {
            if (mCallback != null) {
                mCallback.onBuffering(percent);
            }
        });
        mPlayer.setOnCompletionListener(mp -> {
            mHandler.removeCallbacks(mProgressTick);
            mControls.setImageResource(android.R.drawable.ic_media_play);
            if (mCallback != null) {
                mCallback.onCompletion(this);
            }
        });
        mPlayer.setOnErrorListener((mp, what, extra) -> {
            mPrepared = false;
            mHandler.removeCallbacks(mProgressTick);
            reportError(new Exception("MediaPlayer error " + what + " (" + extra + ")"));
            return true;
        });
        if (mSurface != null) {
            mPlayer.setSurface(mSurface);
        }
        try {
            mPlayer.setDataSource(getContext(), source);
            if (mCallback != null) {
                mCallback.onPreparing(this);
            }
            mPlayer.prepareAsync();
        } catch (Exception e) {
            reportError(e);
        }
    }

    /** Plays now if prepared, else as soon as preparing ends. */
    public void start() {
        if (mPlayer == null) {
            return;
        }
        if (!mPrepared) {
            mStartWhenPrepared = true;
            return;
        }
        mStartWhenPrepared = false;
        mPlayer.start();
        mControls.setImageResource(android.R.drawable.ic_media_pause);
        mHandler.removeCallbacks(mProgressTick);
        mHandler.post(mProgressTick);
        if (mCallback != null) {
            mCallback.onStarted(this);
        }
    }

    public void pause() {
        mStartWhenPrepared = false;
        if (mPlayer == null || !mPrepared || !mPlayer.isPlaying()) {
            return;
        }
        mPlayer.pause();
        mHandler.removeCallbacks(mProgressTick);
        mControls.setImageResource(android.R.drawable.ic_media_play);
        if (mCallback != null) {
            mCallback.onPaused(this);
        }
    }

    /** Stops playback; the source has to be set again to play. */
    public void stop() {
        mStartWhenPrepared = false;
        mHandler.removeCallbacks(mProgressTick);
        mControls.setImageResource(android.R.drawable.ic_media_play);
        if (mPlayer != null && mPrepared) {
            mPlayer.stop();
        }
        mPrepared = false;
    }

    public void seekTo(int position) {
        if (mPlayer != null && mPrepared) {
            mPlayer.seekTo(position);
        }
    }

    /** Frees the MediaPlayer; nothing plays until a source is set again. */
    public void release() {
        stop();
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /** Length in milliseconds, -1 while no source is prepared. */
    public int getDuration() {
        return mPlayer != null && mPrepared ? mPlayer.getDuration() : -1;
    }

    public void hideControls() {
        mControls.setVisibility(GONE);
    }

    private void reportError(Exception e) {
        if (mCallback != null) {
            mCallback.onError(this, e);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        mSurface = new Surface(texture);
        if (mPlayer != null) {
            mPlayer.setSurface(mSurface);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (mPlayer != null) {
            mPlayer.setSurface(null);
        }
        mSurface.release();
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
