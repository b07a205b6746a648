// Stand-in for YouTubePlayerView of the YouTube Android Player API, which no registry here serves.
// initialize() answers on the main thread: with a player if a developer key was given, else with
// DEVELOPER_KEY_INVALID. The player plays nothing: loadVideo logs the video id (tag
// "YouTubePlayer") and reports it to the listeners as loaded, started and playing.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private static final String TAG = "YouTubePlayer";

    private final Handler handler = new Handler(Looper.getMainLooper());

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        // Takes any context, while the real view throws unless its context is a
        // YouTubeBaseActivity.
        super(context, attrs);
    }

    public void initialize(final String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        handler.post(() -> {
            if (developerKey == null || developerKey.isEmpty()) {
                listener.onInitializationFailure(this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
            } else {
                listener.onInitializationSuccess(this, new Player(), false);
            }
        });
    }

    /** The player of this view. */
    private class Player implements YouTubePlayer {

        private PlayerStateChangeListener stateListener;
        private PlaybackEventListener playbackListener;
        private boolean released;

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackListener = listener;
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            // Only logs; the real player enters or leaves fullscreen.
            Log.i(TAG, "fullscreen " + fullscreen);
        }

        @Override
        public void setShowFullscreenButton(boolean show) {
            Log.i(TAG, "fullscreen button " + show);
        }

        @Override
        public void loadVideo(final String videoId) {
            if (released) {
                throw new IllegalStateException("This YouTubePlayer has been released");
            }
            Log.i(TAG, "loadVideo " + videoId);
            handler.post(() -> {
                if (released) {
                    return;
                }
                if (videoId == null || videoId.isEmpty()) {
                    if (stateListener != null) {
                        stateListener.onError(ErrorReason.NOT_PLAYABLE);
                    }
                    return;
                }
                if (stateListener != null) {
                    stateListener.onLoading();
                    stateListener.onLoaded(videoId);
                    stateListener.onVideoStarted();
                }
                if (playbackListener != null) {
                    playbackListener.onPlaying();
                }
            });
        }

        @Override
        public void release() {
            Log.i(TAG, "release");
            released = true;
        }
    }
}
