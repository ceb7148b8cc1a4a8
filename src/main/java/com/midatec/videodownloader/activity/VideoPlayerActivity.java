/*
 * Plays a local video file full-screen, taking its path from the "path" intent extra, starting
 * playback automatically and closing the screen when the video ends. The activity is its own
 * player callback, and only completion is acted on; pausing the activity pauses playback and
 * destroying it releases the player.
 */
package com.midatec.videodownloader.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.halilibo.bvpkotlin.BetterVideoPlayer;
import com.halilibo.bvpkotlin.VideoCallback;
import com.midatec.videodownloader.R;

import java.io.File;

public class VideoPlayerActivity extends BaseActivity implements VideoCallback {

    private BetterVideoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window feature and flags are set before super.onCreate and setContentView, since
        // requestWindowFeature must be called before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player_activity);
        // The extra must be present, because new File(null) throws a NullPointerException.
        String path = getIntent().getStringExtra("path");
        player = findViewById(R.id.player);
        player.setAutoPlay(true);
        player.setSource(Uri.fromFile(new File(path)));
        player.setCallback(this);
    }

    /**
     * Takes a View so it has the signature of an android:onClick handler; it leaves the screen
     * just like the back key.
     */
    public void gotItClicked(View v) {

        onBackPressed();
    }

    @Override
    public void onStarted(BetterVideoPlayer player) {

    }

    @Override
    public void onPaused(BetterVideoPlayer player) {

    }

    @Override
    public void onPreparing(BetterVideoPlayer player) {

    }

    @Override
    public void onPrepared(BetterVideoPlayer player) {

    }

    @Override
    public void onBuffering(int percent) {

    }

    @Override
    public void onError(BetterVideoPlayer player, Exception e) {

    }

    @Override
    public void onCompletion(BetterVideoPlayer player) {

        // Ends the activity when playback finishes, returning the user to the previous screen.
        finish();
    }

    @Override
    public void onToggleControls(BetterVideoPlayer player, boolean isShowing) {

    }

    /**
     * Playback pauses in onPause, while the player's resources are freed only when the activity is
     * destroyed, so the video can go on when the screen returns.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.pause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
