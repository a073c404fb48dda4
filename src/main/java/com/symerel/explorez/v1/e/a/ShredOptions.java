package com.symerel.explorez.v1.e.a;

import android.util.Log;

import java.io.File;

/**
 * Provides the necessary options for running a secure remover {@link Shredder}.
 */
public class ShredOptions {

    private static final String logTag = ShredOptions.class.getSimpleName();

    private File file;
	private long size;
	private byte[] buffer;
	private int passes;

	/**
	 * Constructs a new instance that overwrites the whole length of the file.
	 * 
	 * @param file the source file to overwrite
	 * @param buffer the buffer to use for overwrite
	 * @param passes the number of passes
	 */
	public ShredOptions(File file, byte[] buffer, int passes) {
		// The size is fixed from file.length() here. A file that grows later is overwritten only
		// up to that length, and a missing file gives 0.
		this( file, file.length(), buffer, passes);
	}


	/**
	 * Constructs a new instance.
	 * 
	 * @param file the source file
	 * @param size the number of bytes to overwrite
	 * @param buffer the buffer to use for overwrite
	 * @param passes the number of passes
	 * @see #ShredOptions(java.io.File, byte[], int)
	 */
	public ShredOptions(File file, long size, byte[] buffer, int passes) {
		this.file = file;
		this.size = size;
		this.buffer = buffer;
		this.passes = passes;

		Log.d(logTag, " > Created with options => " + toString());
	}


    public File getFile() {
        return file;
    }

	public long getSize() {
		return size;
	}

	public int getPasses() {
		return passes;
	}

	public byte[] getBuffer() {
		return buffer;
	}

	/**
	 * The buffer contents are left out. Only path, size and passes appear.
	 */
	@Override
	public String toString() {
		return String.format("mFile=%1$s, mSizeToShred=%2$s, buffer, mPasses=%3$s",
                file.getAbsoluteFile(), Long.toString(size), Integer.toString(passes));
	}

}
