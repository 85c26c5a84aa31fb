/*
 * Stand-in for Firebase App Indexing: records the pages the app indexes.
 */
package com.google.firebase.appindexing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FirebaseAppIndex {
    private static final FirebaseAppIndex INSTANCE = new FirebaseAppIndex();
    public final List<Indexable> indexed = new ArrayList<>();

    public static FirebaseAppIndex getInstance() {
        return INSTANCE;
    }

    public void update(Indexable... indexables) {
        synchronized (indexed) {
            indexed.addAll(Arrays.asList(indexables));
        }
    }
}
