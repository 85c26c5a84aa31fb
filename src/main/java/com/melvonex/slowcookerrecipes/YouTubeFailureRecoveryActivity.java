package com.melvonex.slowcookerrecipes;

import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

/**
 * Base for screens hosting a YouTube player. Subclasses supply the provider so that initialization
 * can be retried after the user resolves an error.
 */
public abstract class YouTubeFailureRecoveryActivity extends AppCompatActivity implements YouTubePlayer.OnInitializedListener {
    /** Request code for the recovery error dialog. */
    private static final int RECOVERY_DIALOG_REQUEST = 1;

    /** Shows a recovery dialog, or a toast when the error cannot be recovered. */
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult result) {
        /** Try recovering. */
        if (result.isUserRecoverableError()) {
            // The dialog is started with RECOVERY_DIALOG_REQUEST, so its result comes back to
            // onActivityResult below.
            result.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            Toast.makeText(this,
                    getString(R.string.something_went_wrong),
                    Toast.LENGTH_LONG).show();
        }
    }

    /** Handles the resolution. */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code triggers a retry, including cancel, as long as the request code matches.
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            /** Retry initialization after the recovery dialog. */
            getYouTubePlayerProvider().initialize(getString(R.string.youtube_key), this);
        }
    }

    /** Returns the player provider to re-initialize after recovery. */
    protected abstract YouTubePlayer.Provider getYouTubePlayerProvider();
}
