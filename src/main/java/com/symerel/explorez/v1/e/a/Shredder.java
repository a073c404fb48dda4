/*
 * Overwrites files in place according to ShredOptions. Subclasses call shred(progress, cancel)
 * with their own options, and shred(File) reuses the same buffer and pass count on another file.
 * Both end in the static shredFile. For each pass it reopens the file, truncating it, and writes
 * the buffer until the requested size is covered. shredFile is static synchronized, so writes from
 * all shredders run one at a time.
 */
package com.symerel.explorez.v1.e.a;

import android.util.Log;

import com.symerel.explorez.v1.ResultCode;
import com.symerel.explorez.v1.archive.CancelFlag;
import com.symerel.explorez.v1.task.ProgressInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Implementation of the secure remover using the provided {@link ShredOptions}.
 */
public abstract class Shredder {

    private static final String logTag = Shredder.class.getSimpleName();
	
    /**
     * getFile reads the file field, while the shred methods read the options object.
     */
    ShredOptions options;
    File file;
    byte[] buffer;
    int passes;
    /**
     * FillerBuffers sizes its arrays from this value when it initializes. shredFile counts full
     * writes and progress in steps of it and writes the whole options buffer each step, so the
     * buffer is expected to be exactly this long.
     */
    public static int BUFFER_SIZE = 8192;


    /**
	 * Constructs a new instance.
	 *
	 * @param options the options
	 */
	public Shredder(ShredOptions options) {
		this.options = options;
		this.file = options.getFile();
		this.buffer = options.getBuffer();
		this.passes = options.getPasses();
	}

	
	public File getFile() {
		return file;
	}


    protected ResultCode shred(ProgressInfo progress, CancelFlag cancelled ) throws IOException {
        return shredFile(options, progress, cancelled);
    }


    /**
     * Overwrites a single file with this shredder's buffer and pass count.
     *
     * @param file The file instance to wipe
     */
    public synchronized ResultCode shred(final File file )
            throws IOException
    {
        // The size is the file's current length. With no progress or cancel flag attached, every
        // pass runs unless an I/O error stops it.
        return shredFile ( new ShredOptions(file, options.getBuffer(), options.getPasses()), null, null );
    }


    public static synchronized ResultCode shredFile(ShredOptions options, ProgressInfo progress, CancelFlag cancelledFlag )
            throws IOException {

        ResultCode resultCode = ResultCode.UNKNOWN;

        long sizeToShred = options.getSize();

        // With zero passes the loop never runs and UNKNOWN is returned.
        for ( int passNumber=0; passNumber < options.getPasses(); passNumber++ ) {

            FileOutputStream fileOutputStream = null;

            try {
                // Example: 20000 bytes with an 8192-byte buffer gives 2 full writes covering 16384
                // bytes, then a final write of 3616.
                long completeCycles = sizeToShred / Shredder.BUFFER_SIZE;

                // Opening without append truncates the file, so each pass rewrites it from offset
                // 0. A file that cannot be opened for writing goes to the FileNotFoundException
                // branch.
                fileOutputStream = new FileOutputStream(options.getFile());

                long bytes = 0;
                for (long i=0 ; i < completeCycles ; i++) {

                    // Cancellation is checked only before each full-buffer write; the finally
                    // block still closes the stream on this early return.
                    if (cancelledFlag != null && cancelledFlag.isCancelled()) {
                        return ResultCode.INTERRUPTED;
                    }

                    // Write to file
                    fileOutputStream.write ( options.getBuffer(), 0, options.getBuffer().length);
                    bytes += Shredder.BUFFER_SIZE;
                    if ( progress != null ) // Report progress if progress tracker is attached
                    {
                        progress.addBytes(Shredder.BUFFER_SIZE);
                    }

                }
                // write the rest that does not fill a whole buffer
                long remaining = sizeToShred - bytes;
                if ( remaining > 0)
                    fileOutputStream.write( options.getBuffer(), 0, (int) remaining );
                // The remainder is reported even when it is 0, which adds nothing. Bytes from
                // every pass go to the same tracker.
                if ( progress != null ) // Report progress if progress tracker is attached
                    progress.addBytes(remaining);

                // The stream is nulled after closing so the finally block does not close it again.
                // A failure in this close is mapped to ERASER_FAILED.
                fileOutputStream.close();
                fileOutputStream = null;

                resultCode = ResultCode.SUCCESS;

            } catch (FileNotFoundException e) {
                Log.e(logTag, " > Shredder()" + e.getMessage(), e);
                resultCode = ResultCode.ACCESS_DENIED;
                return resultCode;
            } catch (IOException e) {
                Log.e(logTag, " > Shredder()" + e.getMessage(), e);
                resultCode = ResultCode.ERASER_FAILED;
                return resultCode;
            }
            finally {
                // An IOException from this close propagates to the caller instead of becoming a
                // ResultCode.
                if ( fileOutputStream != null)
                    fileOutputStream.close();
            }
        }

        return resultCode;
    }

}
