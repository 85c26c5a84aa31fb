/*
 * Stand-in for Firebase Authentication's FirebaseUser: the local user FirebaseAuth signed in. The id
 * is fixed by the e-mail address; the photo is a picture the backend replacement serves.
 */
package com.google.firebase.auth;

import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

public class FirebaseUser {
    private final String displayName;
    private final String email;

    FirebaseUser(String displayName, String email) {
        this.displayName = displayName;
        this.email = email;
    }

    public String getUid() {
        return UUID.nameUUIDFromBytes(email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Never null here; the real one can be.
     */
    public Uri getPhotoUrl() {
        return Uri.parse("http://203.0.113.10/~storage/profilephotos/" + getUid() + ".png");
    }
}
