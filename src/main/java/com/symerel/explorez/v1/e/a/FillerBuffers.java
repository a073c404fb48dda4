/*
 * Supplies the byte buffers that the shredders write, each sized from Shredder.BUFFER_SIZE as read
 * when this class first initializes. The static block fills the pattern arrays once, and every
 * caller shares them. bufferFor maps a simple wipe method to one of these arrays, and ShredPlan
 * takes them directly to build multi-pass sequences.
 */
package com.symerel.explorez.v1.e.a;

import android.util.Log;

import com.symerel.explorez.v1.AppEnums;

import java.util.Arrays;
import java.util.Random;

public class FillerBuffers {

    private static final String logTag = FillerBuffers.class.getSimpleName();

    public static byte[] ZEROS;
    public static byte[] ONES;
    /**
     * Filled with random bytes once at class load, so every pass and every file that uses it
     * writes the same bytes while the class stays loaded.
     */
    public static byte[] RANDOM_FILL;
    public static byte[] PATTERN_AA;
    public static byte[] PATTERN_55;
    /**
     * Filled only by nextRandomPass; it holds no random bytes before the first call.
     */
    public static byte[] randomPass;


    static {
        ZEROS = new byte[Shredder.BUFFER_SIZE];
        ONES = new byte[Shredder.BUFFER_SIZE];
        RANDOM_FILL = new byte[Shredder.BUFFER_SIZE];
        PATTERN_AA = new byte[Shredder.BUFFER_SIZE];
        PATTERN_55 = new byte[Shredder.BUFFER_SIZE];
        randomPass = new byte[Shredder.BUFFER_SIZE];

        Log.d(logTag, "Initializing shredding buffers...");

        Arrays.fill ( ZEROS, (byte) 0x00 );       // 00000000
        Arrays.fill ( ONES, (byte) 0xFF );       // 11111111
        Arrays.fill ( PATTERN_AA, (byte) 0xAA );       // 10101010
        Arrays.fill ( PATTERN_55, (byte) 0x55 );       // 01010101
        new Random().nextBytes( RANDOM_FILL );
    }

    /**
     * Refills and returns the same array object each time, so a reference kept from an earlier
     * call also sees the new bytes.
     */
    public static byte[] nextRandomPass() {
        new Random().nextBytes(randomPass);
        return randomPass;
    }


    /**
     * Any other method, including null, falls through to the last branch.
     */
    public static byte[] bufferFor(AppEnums.WipeMethod wipeMethod) {
        if ( wipeMethod == AppEnums.WipeMethod.ZERO_FILLER ) {
            return ZEROS;
        } else if ( wipeMethod == AppEnums.WipeMethod.ONE_FILLER ) {
            return ONES;
        } else if ( wipeMethod == AppEnums.WipeMethod.RANDOM_FILLER ) {
            return RANDOM_FILL;
        } else {
            return ZEROS;                       // default - at least scribble something
        }
    }

}
