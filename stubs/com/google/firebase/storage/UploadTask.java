/*
 * Stand-in for Firebase Storage's UploadTask: the task of one upload, done when the bytes are stored.
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

import java.util.concurrent.Callable;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {

    UploadTask(Callable<TaskSnapshot> upload) {
        super(upload);
    }

    /** The state of a finished upload. */
    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
