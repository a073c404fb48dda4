/*
 * Builds and caches the list of overwrite passes for the wipe algorithm chosen in AppSettings. The
 * list lives in a static field shared across the app. getPasses builds it only when it is missing
 * or empty, and rebuild replaces it from the current setting. After the setting changes, rebuild
 * must be called, or getPasses keeps returning the old list. Named algorithms get a fixed
 * sequence, and any other method repeats its single filler buffer for the configured pass count.
 */
package com.symerel.explorez.v1.e.a;

import android.util.Log;

import com.symerel.explorez.v1.AppEnums;
import com.symerel.explorez.v1.settings.AppSettings;
import com.symerel.explorez.v1.model.ByteChunk;

import java.util.ArrayList;
import java.util.List;

public class ShredPlan {

	static final String logTag = ShredPlan.class.getSimpleName();

    static List<ByteChunk> passes;
    AppEnums.WipeMethod pattern = AppEnums.WipeMethod.SEQUENCE_1;
    int passCount = 1;


    /**
     * Copies the current algorithm and pass count into this instance; the static pass list reads
     * AppSettings, not these fields.
     */
    public ShredPlan() {
        this.pattern = AppSettings.getInstance().getShredAlgorithm();
        this.passCount = AppSettings.getInstance().getNumberOfPasses();
    }


    public static List<ByteChunk> getPasses() {
       if ( passes == null || passes.size() <=0 ) {
            rebuild();
       }
        return passes;
    }


    public static void rebuild() {
        passes = new ArrayList<ByteChunk>();

        AppEnums.WipeMethod method = AppSettings.getInstance().getShredAlgorithm();
        Log.i(logTag, "STRATEGY Rebuilding > " + method);

        // Resulting pass counts: 3 for BRIT_HMG_IS5 and US_DOD_5220, 7 for DE_VSITR and
        // BRUCE_SCHN, and 2 for RU_GOST_P50739 and NIST_800_88.
        if (method == AppEnums.WipeMethod.BRIT_HMG_IS5 ) {
            addBritHmgPasses();
        } else if (method == AppEnums.WipeMethod.US_DOD_5220 ) {
            addUsDodPasses();
        } else if (method == AppEnums.WipeMethod.DE_VSITR ) {
            addDeVsitrPasses();
        } else if (method == AppEnums.WipeMethod.RU_GOST_P50739 ) {
            addGostPasses();
        } else if (method == AppEnums.WipeMethod.BRUCE_SCHN ) {
            addBruceSchneierPasses();
        } else if (method == AppEnums.WipeMethod.NIST_800_88 ) {
            addNistPasses();
        } else {
            addDefaultPasses();
        }

    }


    static void addBritHmgPasses() {
        passes.add( new ByteChunk ( FillerBuffers.ZEROS, 1 ) );
        passes.add( new ByteChunk ( FillerBuffers.ONES, 1 ) );
        passes.add( new ByteChunk ( FillerBuffers.RANDOM_FILL, 1 ) );
    }


    static void addUsDodPasses() {
        passes.add( new ByteChunk ( FillerBuffers.ZEROS, 1 ) );
        passes.add( new ByteChunk ( FillerBuffers.ONES, 1 ) );
        passes.add( new ByteChunk ( FillerBuffers.RANDOM_FILL, 1 ) );
    }


    static void addDeVsitrPasses() {
        // 3 * AA + 3 * 55 + 1 Random
        for (int pass=0; pass<6; pass++) {
            // Indexes 0, 2 and 4 take PATTERN_AA and 1, 3 and 5 take PATTERN_55, so the sequence
            // alternates, starting with AA.
            if ( pass % 2 == 0 ) {
                passes.add( new ByteChunk ( FillerBuffers.PATTERN_AA, 1 ) );
            } else {
                passes.add( new ByteChunk ( FillerBuffers.PATTERN_55, 1 ) );
            }
        }
        passes.add( new ByteChunk ( FillerBuffers.nextRandomPass(), 1 ) );
    }


    static void addGostPasses() {
        passes.add( new ByteChunk ( FillerBuffers.ZEROS, 1 ) );
        passes.add( new ByteChunk ( FillerBuffers.RANDOM_FILL, 1 ) );
    }


    static void addNistPasses() {
        passes.add( new ByteChunk ( FillerBuffers.ZEROS, 1 ) );
        passes.add( new ByteChunk ( FillerBuffers.RANDOM_FILL, 1 ) );
    }


    static void addDefaultPasses() {

        // Example: ONE_FILLER with 3 passes configured adds three chunks that all use the ONES
        // buffer. A count of 0 or less adds none and leaves the list empty, so every getPasses
        // call rebuilds it.
        int count = AppSettings.getInstance().getNumberOfPasses();

        AppEnums.WipeMethod method = AppSettings.getInstance().getShredAlgorithm();
        for ( int pass=0; pass<count; pass++ ) {
            passes.add( new ByteChunk ( FillerBuffers.bufferFor(method), 1 ) );
        }

    }


    // 1 zeros + 1 ones + 5 * 1 Random
    static void addBruceSchneierPasses() {
        passes.add( new ByteChunk ( FillerBuffers.ZEROS, 1 ) );
        passes.add( new ByteChunk ( FillerBuffers.ONES, 1 ) );
        for ( int pass=0; pass<5; pass++ )
            passes.add( new ByteChunk ( FillerBuffers.nextRandomPass(), 1 ) );
    }


}
