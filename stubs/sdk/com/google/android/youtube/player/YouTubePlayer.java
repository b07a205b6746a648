// Stand-in for YouTubePlayer of the YouTube Android Player API, which no registry here serves.
// There is no video service: the player that YouTubePlayerView hands out takes the video it is
// asked to play, logs it and reports it through its listeners.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void setPlaybackEventListener(PlaybackEventListener listener);

    void setFullscreen(boolean fullscreen);

    void setShowFullscreenButton(boolean show);

    /** Loads the video with this YouTube id and starts playing it. */
    void loadVideo(String videoId);

    /** Stops the player; a released player plays nothing more. */
    void release();

    /** What gives out players (YouTubePlayerView). */
    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    enum ErrorReason {
        /** The video id is empty. */
        NOT_PLAYABLE
    }
}
