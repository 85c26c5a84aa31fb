/*
 * Stand-in for Google Play services Tasks' Continuation: what runs after a task, giving the next result.
 */
package com.google.android.gms.tasks;

public interface Continuation<TResult, TContinuationResult> {
    TContinuationResult then(Task<TResult> task) throws Exception;
}
