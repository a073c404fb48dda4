/*
 * Records a pending move or copy as a serializable value: whether files are being moved, the
 * target path and the files involved. The no-argument form means not moving, an empty path and
 * null files.
 */
package com.symerel.explorez.v1.model;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class TransferState implements Serializable {

    boolean moving;

    List<File> files;

    String path;

    public TransferState() {
        this.moving = false;
        this.path = "";
    }

    public TransferState(boolean moving, String path, List<File> files) {
        this.moving = moving;
        this.path = path;
        this.files = files;
    }

    public boolean isMoving() {
        return moving;
    }

    public List<File> getFiles() {
        return files;
    }

    public String getPath() {
        return path;
    }

}
