/*
 * Stand-in for Firebase Storage: a small working replacement that keeps the app's uploads on the
 * backend replacement (its ~storage/upload.php), which then serves them at their download URL.
 */
package com.google.firebase.storage;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** The root of the storage bucket. */
    public StorageReference getReference() {
        return new StorageReference("");
    }
}
