/*
 * Stand-in for a video player library that no registry serves: a view that holds Android's own
 * VideoView and hands on to it, telling its callback of the VideoView's events.
 */
package com.halilibo.bvpkotlin;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

public class BetterVideoPlayer extends FrameLayout {
    private final VideoView videoView;
    private VideoCallback callback;
    private boolean autoPlay;

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        // Controls here are Android's MediaController, and onBuffering and onToggleControls are
        // never called. The library draws controls of its own and reports buffering and controls
        // being shown or hidden.
        videoView.setMediaController(new MediaController(context));
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, android.view.Gravity.CENTER));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (callback != null) callback.onPrepared(BetterVideoPlayer.this);
                if (autoPlay) {
                    videoView.start();
                    if (callback != null) callback.onStarted(BetterVideoPlayer.this);
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (callback != null) callback.onCompletion(BetterVideoPlayer.this);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (callback != null) {
                    callback.onError(BetterVideoPlayer.this, new Exception("Playback error " + what + ", " + extra));
                }
                return true;
            }
        });
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setCallback(VideoCallback callback) {
        this.callback = callback;
    }

    public void setSource(Uri source) {
        if (callback != null) callback.onPreparing(this);
        videoView.setVideoURI(source);
    }

    public void pause() {
        videoView.pause();
        if (callback != null) callback.onPaused(this);
    }

    public void release() {
        videoView.stopPlayback();
    }
}
