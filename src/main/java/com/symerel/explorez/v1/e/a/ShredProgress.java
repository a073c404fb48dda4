/*
 * Tracks bytes written against a total fixed at construction and notifies a ProgressListener.
 * setMessage notifies every time, while addBytes notifies only when the rounded percent changes,
 * not on every write.
 */
package com.symerel.explorez.v1.e.a;

import com.symerel.explorez.v1.task.ProgressInfo;
import com.symerel.explorez.v1.task.ProgressListener;

public class ShredProgress implements ProgressInfo {

    private String message;
    private long totalBytes;
    private long bytesDone;
    private int percent;

    private ProgressListener callback;


    public ShredProgress(ProgressListener callback, long totalBytes) {
        this.callback = callback;
        this.totalBytes = totalBytes;
    }


    @Override
    public void setMessage(String message ) {
        this.message = message;
        if ( this.callback != null ) {
            this.callback.onProgress(this);
        }
    }


    @Override
    public void addBytes(long bytes) {
        bytesDone += bytes;
        int computedPercent = computePercent();
        // The stored percent is updated only when a listener is attached, so without one
        // getPercent stays 0.
        if ( this.callback != null && percent != computedPercent ) {
            percent = computedPercent;
            this.callback.onProgress(this);
        }
    }


    @Override
    public int getPercent() {
        return percent;
    }


    @Override
    public String getMessage() {
        return message;
    }


    private int computePercent() {
        // Rounds half up: 8192 of 24576 bytes gives 33.3 + 0.5, cast to 33. With a total of 0, the
        // double division yields NaN or infinity rather than throwing, and the cast turns these
        // into 0 or Integer.MAX_VALUE.
        return (int) ( ( (double) bytesDone) *100 / ((double)totalBytes) + 0.5 );
    }

}
