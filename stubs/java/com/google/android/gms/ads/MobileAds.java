// Stand-in for Google Mobile Ads' com.google.android.gms.ads.MobileAds (the ad service is not served).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    /** Nothing to set up: the stand-in serves no ads. */
    public static void initialize(Context context, String applicationId) {
        // Only logs; the real SDK sets up its ad services here.
        Log.d("MobileAds", "initialize " + applicationId);
    }
}
