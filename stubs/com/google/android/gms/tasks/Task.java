/*
 * Stand-in for Google Play services Tasks' Task: the result of work that finishes later. The work
 * runs on a background thread; listeners and continuations are called on the main thread, as the
 * real Task calls them.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class Task<TResult> {
    private boolean complete;
    private TResult result;
    private Exception exception;
    private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();

    Task() {
    }

    /** Runs the work on a background thread; the task then holds its result or its failure. */
    public Task(final Callable<TResult> work) {
        // The real Task is abstract and has no constructor that takes the work; this stub starts
        // one new thread per task to run the Callable.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    complete(work.call(), null);
                } catch (Exception e) {
                    complete(null, e);
                }
            }
        }).start();
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    /**
     * Unlike the real Task, whose getResult throws IllegalStateException before the task completes
     * and RuntimeExecutionException when it failed, this stub returns null in both cases, so a
     * null here does not show that the work succeeded.
     */
    public synchronized TResult getResult() {
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        call(listener);
        return this;
    }

    public <TContinuationResult> Task<TContinuationResult> continueWithTask(
            final Continuation<TResult, Task<TContinuationResult>> continuation) {
        final Task<TContinuationResult> next = new Task<>();
        addOnCompleteListener(new OnCompleteListener<TResult>() {
            @Override
            public void onComplete(Task<TResult> task) {
                try {
                    continuation.then(task).addOnCompleteListener(new OnCompleteListener<TContinuationResult>() {
                        @Override
                        public void onComplete(Task<TContinuationResult> done) {
                            next.complete(done.getResult(), done.getException());
                        }
                    });
                } catch (Exception e) {
                    next.complete(null, e);
                }
            }
        });
        return next;
    }

    void complete(TResult result, Exception exception) {
        List<OnCompleteListener<TResult>> waiting;
        synchronized (this) {
            this.result = result;
            this.exception = exception;
            complete = true;
            waiting = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (OnCompleteListener<TResult> listener : waiting) call(listener);
    }

    private void call(final OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
    }
}
