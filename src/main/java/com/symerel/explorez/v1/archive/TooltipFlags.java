package com.symerel.explorez.v1.archive;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.symerel.explorez.v1.App;

/**
 * Stores tooltip flags as bits of one int under a single preference key. A missing key reads as 0,
 * meaning all flags are clear.
 */
public class TooltipFlags {

    private static String PREF_KEY = "tooltip.flags.grp1";
    /**
     * Each value is a distinct power of two, so each flag has its own bit.
     */
    private static int FLAG1 = 0x1;
    private static int FLAG2 = 0x2;
    private static int FLAG4 = 0x4;

    private static void setFlagBits(int flag, boolean state) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        final int def = 0;
        int currentFlags = prefs.getInt(PREF_KEY, def);

        // Sets or clears only the given bit. For example, 0x5 with FLAG4 cleared gives 0x5 & ~0x4
        // = 0x1.
        int newFlags = state ? (currentFlags | flag) : (currentFlags & (~flag));

        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).edit();
        editor.putInt(PREF_KEY, newFlags);
        editor.commit();
    }


    private static boolean isFlagSet(int flag) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        final int def = 0;
        int currentFlags = prefs.getInt(PREF_KEY, def);

        // The mask must be compared with the flag itself, which holds for single-bit values. For
        // example, 0x5 & 0x4 == 0x4 is true.
        final boolean isSet = ((currentFlags & flag) == flag);
        return isSet;
    }

    public static boolean isFlag1Set() {
        return isFlagSet(FLAG1);
    }

    public static void setFlag1(boolean state) {
        setFlagBits(FLAG1, state);
    }

    public static boolean isFlag2Set() {
        return isFlagSet(FLAG2);
    }

    public static void setFlag2(boolean state) {
        setFlagBits(FLAG2, state);
    }

    public static void setFlag4(boolean state) {
        setFlagBits(FLAG4, state);
    }

    public static boolean isFlag4Set() {
        return isFlagSet(FLAG4);
    }
}
