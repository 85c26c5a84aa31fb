/*
 * Stand-in for Firebase App Indexing: records the actions started and ended.
 */
package com.google.firebase.appindexing;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUserActions {
    private static final FirebaseUserActions INSTANCE = new FirebaseUserActions();
    /** The actions under way. */
    public final List<Action> started = new ArrayList<>();

    public static FirebaseUserActions getInstance() {
        return INSTANCE;
    }

    public void start(Action action) {
        synchronized (started) {
            started.add(action);
        }
    }

    public void end(Action action) {
        synchronized (started) {
            started.remove(action);
        }
    }
}
