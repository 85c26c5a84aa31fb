/*
 * Stand-in for the YouTube Android Player API (a video player, not rebuilt): the framework fragment
 * that hosts the player. initialize() always succeeds and hands back a player that only records the
 * cued video id and shows it on a plain dark placeholder in place of the video.
 */
package com.google.android.youtube.player;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {
    private String cuedVideoId;
    private boolean restored;
    private TextView placeholder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            cuedVideoId = savedInstanceState.getString("cuedVideoId");
            restored = cuedVideoId != null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setBackgroundColor(Color.BLACK);
        frame.setMinimumHeight((int) (200 * inflater.getContext().getResources().getDisplayMetrics().density));
        placeholder = new TextView(inflater.getContext());
        placeholder.setTextColor(Color.WHITE);
        frame.addView(placeholder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        show();
        return frame;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cuedVideoId", cuedVideoId);
    }

    /**
     * developerKey is ignored; the real fragment checks it and can fail with
     * DEVELOPER_KEY_INVALID.
     */
    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new YouTubePlayer() {
            @Override
            public void cueVideo(String videoId) {
                cuedVideoId = videoId;
                show();
            }
        }, restored);
    }

    /** The id of the video last cued, or null. */
    public String getCuedVideoId() {
        return cuedVideoId;
    }

    private void show() {
        if (placeholder != null) placeholder.setText(cuedVideoId == null ? "" : "\u25B6 " + cuedVideoId);
    }
}
