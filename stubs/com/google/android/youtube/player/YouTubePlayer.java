/*
 * Stand-in for the YouTube Android Player API (a video player, not rebuilt): the player interface
 * with the members the app calls. YouTubePlayerFragment gives the one implementation, which only
 * records the cued video.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    /** Loads the video's id without starting playback. */
    void cueVideo(String videoId);

    /** What hands out a player once initialized. */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
