/*
 * UI helpers that post a runnable to the context's main looper after a delay, and round a ratio to
 * a whole percent.
 */
package com.symerel.explorez.v1.util;

import android.content.Context;
import android.os.Handler;

public class UiUtils {

    private static final String TAG = UiUtils.class.getSimpleName();

    public static void postOnMainDelayed(Context ctx,Runnable runnable, int milis){
        new Handler(ctx.getMainLooper()).postDelayed(runnable, milis);
    }

    public static int getPercent(long numerator, long denominator){
        // Adding 0.5 before the int cast rounds half up: 1 of 3 gives 33.33 + 0.5, so 33, while 2
        // of 3 gives 67.
        return (int)( ((double)(numerator) * 100 / (double)(denominator)) + 0.5);
    }

}
