/*
 * Plays one video, whose id arrives in the "videoId" extra, in a YouTubePlayerView that is
 * initialised by hand with player controls and a fullscreen button. Entering fullscreen hides the
 * inline player and moves the library's fullscreen view into a separate container. Leaving
 * fullscreen reverses that, and isFullscreen records which view is shown. The player reference
 * arrives later in onReady, which also starts the video at 0 seconds. The back key and the back
 * control close the activity.
 */
package leo.daily.horoscopes.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.FullscreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import leo.daily.horoscopes.R;

public class YouTubeFullscreen extends AppCompatActivity {

    private YouTubePlayer youTubePlayer;
    private boolean isFullscreen = false;
    /**
     * Static, so it is shared by every instance of this activity; onReady reads it when the player
     * becomes ready.
     */
    public static String videoId;
    private YouTubePlayerView youTubePlayerView;
    /**
     * Enabled from construction and registered in onCreate, so it gets back presses routed through
     * the dispatcher. The final finish() runs after either branch, so back also closes the
     * activity while in fullscreen.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (isFullscreen) {
                youTubePlayer.toggleFullscreen();
            } else {
                finish();
            }
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youtube_fulscreen);

        // finish() does not return from onCreate, so the setup below still runs when no extras
        // were passed.
        if (getIntent().getExtras() != null) {
            videoId = getIntent().getStringExtra("videoId");
        } else {
            finish();
        }


        getOnBackPressedDispatcher().addCallback(onBackPressedCallback);


        findViewById(R.id.ly_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        YouTubePlayerView youTubePlayerView = findViewById(R.id.youtube_player_view);

        FrameLayout fullScreenViewContainer = findViewById(R.id.full_screen_view_container);


        IFramePlayerOptions options = new IFramePlayerOptions.Builder()
                .controls(1)
                .fullscreen(1)
                .build();


        // Automatic initialisation is off so that initialize can be called below with the custom
        // options.
        youTubePlayerView.setEnableAutomaticInitialization(false);

        youTubePlayerView.addFullscreenListener(new FullscreenListener() {
            @Override
            public void onEnterFullscreen(@NonNull View fullscreenView, @NonNull Function0<Unit> exitFullscreen) {

                isFullscreen = true;
                youTubePlayerView.setVisibility(View.GONE);
                fullScreenViewContainer.setVisibility(View.VISIBLE);
                fullScreenViewContainer.addView(fullscreenView);
            }

            @Override
            public void onExitFullscreen() {

                isFullscreen = false;
                youTubePlayerView.setVisibility(View.VISIBLE);
                fullScreenViewContainer.setVisibility(View.GONE);
                fullScreenViewContainer.removeAllViews();

            }
        });

        youTubePlayerView.initialize(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                // Kept so the back callback can toggle fullscreen; it stays null until the player
                // reports ready.
                YouTubeFullscreen.this.youTubePlayer = youTubePlayer;
                youTubePlayer.loadVideo(videoId, 0f);
            }
        }, options);

        // Registers the view as a lifecycle observer so it receives this activity's lifecycle
        // events.
        getLifecycle().addObserver(youTubePlayerView);

    }

    @Override
    public void onBackPressed() {
        // super sends the press through the dispatcher to onBackPressedCallback, and finish() then
        // runs as well.
        super.onBackPressed();
        finish();
    }


}
