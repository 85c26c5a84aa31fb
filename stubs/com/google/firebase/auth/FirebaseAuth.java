/*
 * Stand-in for Firebase Authentication and the Google sign-in it was used with: signs in a local
 * user from the name and e-mail address given on the profile screen, keeps it (in the app's private
 * storage, as the real SDK does) until sign-out, and answers it from getCurrentUser(). Nothing is
 * checked against a server.
 */
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, or null. */
    public FirebaseUser getCurrentUser() {
        SharedPreferences store = store();
        String email = store.getString("email", null);
        return email == null ? null : new FirebaseUser(store.getString("name", ""), email);
    }

    /** Stands in for the Google sign-in flow: the given name and address become the signed-in user. */
    public FirebaseUser signIn(String displayName, String email) {
        store().edit().putString("name", displayName).putString("email", email).commit();
        return getCurrentUser();
    }

    public void signOut() {
        store().edit().clear().commit();
    }

    /** The real SDK learns the app's context at start-up; this stand-in asks the running app for it. */
    private static SharedPreferences store() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return app.getSharedPreferences("com.google.firebase.auth", Context.MODE_PRIVATE);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
