/*
 * One-way cancel flag; both methods lock the instance, so a cancel() is seen by any later
 * isCancelled().
 */
package com.symerel.explorez.v1.archive;

public class CancelFlag {
    private boolean cancelled = false;

    public synchronized void cancel() {
        cancelled = true;
    }

    public synchronized boolean isCancelled() {
        return cancelled;
    }
}
