// Stand-in for YouTubeInitializationResult of the YouTube Android Player API, which no registry
// here serves: why a player could not be initialised.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    /** No developer key was given to YouTubePlayerView.initialize. */
    DEVELOPER_KEY_INVALID
}
