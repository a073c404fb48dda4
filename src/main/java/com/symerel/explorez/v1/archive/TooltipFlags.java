/*
 * Persists three one-time "shown" markers as bits of a single int stored under one key in the
 * default shared preferences, so each tip's state survives restarts. Each public getter and setter
 * pair touches only its own bit, through isFlagSet and setFlagBits. An absent key reads as 0,
 * meaning no tip has been shown yet.
 */
package com.symerel.explorez.v1.archive;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.symerel.explorez.v1.App;

public class TooltipFlags {

    private static String PREF_KEY = "tooltip.flags.grp1";
    /**
     * Each marker owns a distinct power-of-two bit so all three can share one stored int; another
     * marker would take the next free bit, 0x8.
     */
    private static int STORAGE_OPTIONS_TIP = 0x1;
    private static int BATTERY_TIP = 0x2;
    private static int HIDDEN_ITEMS_NOTICE = 0x4;

    private static void setFlagBits(int flag, boolean state) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        int currentFlags = prefs.getInt(PREF_KEY, 0);

        // Sets or clears only the given bit. For example, 0x5 with 0x4 cleared gives 0x5 & ~0x4
        // = 0x1.
        int newFlags = state ? (currentFlags | flag) : (currentFlags & (~flag));

        // The new value replaces the whole stored int, so bits not named by flag are written back
        // exactly as they were read.
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).edit();
        editor.putInt(PREF_KEY, newFlags);
        // commit writes synchronously; its success result is not passed back to callers.
        editor.commit();
    }


    private static boolean isFlagSet(int flag) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        int currentFlags = prefs.getInt(PREF_KEY, 0);

        // Masking and comparing against flag tests just that bit. For example, stored 0x5 with
        // flag 0x4 gives 0x4, so true; with flag 0x2 it gives 0, so false.
        return (currentFlags & flag) == flag;
    }

    public static boolean isStorageOptionsTipShown() {
        return isFlagSet(STORAGE_OPTIONS_TIP);
    }

    public static void setStorageOptionsTipShown(boolean state) {
        setFlagBits(STORAGE_OPTIONS_TIP, state);
    }

    public static boolean isBatteryTipShown() {
        return isFlagSet(BATTERY_TIP);
    }

    public static void setBatteryTipShown(boolean state) {
        setFlagBits(BATTERY_TIP, state);
    }

    public static void setHiddenItemsNoticeShown(boolean state) {
        setFlagBits(HIDDEN_ITEMS_NOTICE, state);
    }

    public static boolean isHiddenItemsNoticeShown() {
        return isFlagSet(HIDDEN_ITEMS_NOTICE);
    }
}
