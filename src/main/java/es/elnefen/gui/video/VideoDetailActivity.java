/*
 * Plays one video in a full-screen YouTube player and reports that view to tracking. onCreate
 * reads the section id, video id and title from the launching intent, then starts the asynchronous
 * player initialization with this activity as the listener. On success the player gets state and
 * playback listeners that ignore every event and, for a fresh player, loads the stored video id.
 * On failure a long toast is shown. onStart sends a tracking tag only when a title arrived.
 */
package es.elnefen.gui.video;

import android.os.Bundle;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import es.elnefen.statics.Constants;
import es.elnefen.tracking.TrackingManager;
import es.briravel.ellegourmet.R;

public class VideoDetailActivity extends YouTubeBaseActivity implements
        YouTubePlayer.OnInitializedListener {

    private String mIdSeccion;
    private String mIdVideo;
    private String mTituloVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.video_detail_activity);

        // Extras may be absent. Then all three fields stay null, loadVideo receives null and
        // onStart skips tracking. The keys match the ones VideoGui.onItemClick puts.
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            mIdSeccion = mBundle.getString("id_seccion");
            mIdVideo = mBundle.getString("id_video");
            mTituloVideo = mBundle.getString("titulo_video");
        }

        YouTubePlayerView playerView = (YouTubePlayerView) findViewById(R.id.youtube_player);
        // The result arrives later through one of the two callbacks below, so the fields they read
        // must already be set, as they are above.
        playerView.initialize(Constants.API_KEY, this);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult result) {
        Toast.makeText(this, "Problema al cargar el video", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                        YouTubePlayer player, boolean wasRestored) {

        // Both listeners have empty bodies, so player and playback events are received but
        // ignored.
        player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onLoaded(String s) {
            }

            @Override
            public void onAdStarted() {
            }

            @Override
            public void onVideoStarted() {
            }

            @Override
            public void onVideoEnded() {
            }

            @Override
            public void onError(YouTubePlayer.ErrorReason errorReason) {
            }
        });

        player.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
            @Override
            public void onPlaying() {
            }

            @Override
            public void onPaused() {
            }

            @Override
            public void onStopped() {
            }

            @Override
            public void onBuffering(boolean b) {
            }

            @Override
            public void onSeekTo(int i) {
            }
        });

        // A restored player brings back its own state, so only a fresh initialization forces
        // fullscreen, hides the toggle and loads the video.
        if (!wasRestored) {
            try {
                player.setFullscreen(true);
                player.setShowFullscreenButton(false);
                player.loadVideo(mIdVideo);
            } catch (Exception e) {
                // Any exception during setup releases the player, and no retry follows.
                e.printStackTrace();
                player.release();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs after onCreate, so the fields are already read. For example, section "5"
        // and title "Tarta" give the tag "5.Tarta".
        if (mTituloVideo != null) {
            try {
                TrackingManager.tagView(this, mIdSeccion + "." + mTituloVideo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
