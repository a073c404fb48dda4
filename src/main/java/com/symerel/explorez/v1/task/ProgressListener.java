/*
 * Callback a worker uses to report progress; ProgressDialogTask implements it.
 */
package com.symerel.explorez.v1.task;

/**
 * Receives the progress of a running task, on the thread that does the work.
 */
public interface ProgressListener {

    void onProgress(ProgressInfo info);

}
