/*
 * Stand-in for Google Play services Tasks' OnCompleteListener: hears that a task has finished.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
