/*
 * Stand-in for the YouTube Android Player API (a video player, not rebuilt): why a player could not
 * be initialized. The stand-in player always initializes, so only its callers' code uses this.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING;

    /** True when the user can mend the cause, e.g. by installing the YouTube app. */
    public boolean isUserRecoverableError() {
        return this == SERVICE_MISSING;
    }

    /** A plain dialog naming the error (the real one offers to install or update YouTube). */
    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage(name()).create();
    }
}
