/*
 * Progress state that a worker updates with the current item and the bytes done, read back as a
 * percent and a message.
 */
package com.symerel.explorez.v1.task;

/**
 * Progress of a running task: the item being worked on and the share of bytes done.
 */
public interface ProgressInfo {

    void setMessage(String message);

    void addBytes(long bytes);

    int getPercent();

    String getMessage();

}
