/*
 * Groups the enums for sorting, media kind, interface language, wipe method and theme. Most of
 * them have a fromString that maps a stored name back to a constant and falls back to a default
 * instead of throwing.
 */
package com.symerel.explorez.v1;

import android.util.Log;

public class AppEnums
{

    private static final String TAG = AppEnums.class.getSimpleName();

    /**
     * Log tag used by the nested enums.
     */
    static String getTag()
    {
        return TAG;
    }

    public enum SortField {

        NAME,
        SIZE,
        // Used for sorting by last modified timestamp
        MTIME;

        /**
         * valueOf needs the exact, case-sensitive constant name. A null or unknown name such as
         * "size" is caught and yields NAME.
         */
        public static SortField fromString(String name) {
            try
            {
                Log.d(TAG, "toEnumVal: " + name);
                return SortField.valueOf(name);

            } catch (Exception e) {
            }

            return SortField.NAME;
        }

    }

    public enum SortOrder {

        ASCENDING,
        DESCENDING;

        public static SortOrder fromString(String name) {
            try
            {
                Log.d(TAG, "toEnumVal: " + name);
                return SortOrder.valueOf(name);

            } catch (Exception e) {
            }

            return SortOrder.ASCENDING;
        }

    }

    public enum MediaType
    {
        PICTURE,
        VIDEO,
        NONE;

        /**
         * NONE is the only constant for which this returns false.
         */
        public boolean isMedia()
        {
            return this.equals(PICTURE) || this.equals(VIDEO);
        }
    }

    public enum Language
    {
        def,
        en,
        fr,
        de,
        pt,
        ru,
        es;



        /**
         * Unlike the other parsers this one does not log, and any name it cannot parse falls back
         * to def.
         */
        public static Language fromString(String name) {
            try {
                return Language.valueOf(name);

            } catch (Exception e) {
            }

            return def;
        }
    }


    public enum WipeMethod
    {
        BRIT_HMG_IS5,
        US_DOD_5220,
        DE_VSITR,
        RU_GOST_P50739,
        BRUCE_SCHN,
        NIST_800_88,
        ZERO_FILLER,
        ONE_FILLER,
        RANDOM_FILLER,
        SEQUENCE_1,
        SEQUENCE_2;


        @Override
        public String toString()
        {
            // Labels come from a string array indexed by ordinal, so the array must list its
            // entries in the same order as the constants and hold at least eleven. It also needs
            // App's context to be set. fromString parses name(), not this label.
            String[] methodStrings = App.getAppResources().getStringArray(R.array.IDS_0199);
            return methodStrings[this.ordinal()];
        }

        public static WipeMethod fromString(String name) {
            try {
                Log.d(TAG, "toEnumVal: " + name);
                return WipeMethod.valueOf(name);

            } catch (Exception e) {
            }

            return ZERO_FILLER;
        }
    }

    public enum Theme
    {
        DARK,
        LIGHT;

        public static Theme fromString(String name) {
            try {
                Log.d(TAG, "toEnumVal: " + name);
                return Theme.valueOf(name);

            } catch (Exception e) {
            }

            return LIGHT;
        }
    }

}
