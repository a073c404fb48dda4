/*
 * Shared constants for the app, grouped into nested holder classes: severity levels, intent extra
 * keys, request codes, icon size, intent action strings, package name, port, status strings,
 * remote URLs and a shred size limit. Every field is public static and not final, so code can
 * reassign these values at runtime.
 */
package com.symerel.explorez.v1;

public final class Constants {

    /**
     * Severity levels used by result codes
     */
    public static final class Modes {
        /**
         * ResultCode compares against these values with ==, to choose between a toast and a dialog
         * and to pick a dialog title. Each level therefore needs its own distinct value.
         */
        public static int severitySuccess = 1;
        public static int severityError = -1;
        public static int severityNotice = 0;

        public static int severityWarning = 2;
    }


    /**
     * Key and identifier definitions
     */
    public static final class ExtraKeys {
        public static String extraSelectedDevice = "SELECTED_DEVICE";
        public static String extraFileEntryShortcut = "FILE_ENTRY_SHORTCUT";
        public static String extraShredderSession = "SHREDDER_SESSION";
        public static String extraServiceStartMode = "SERVICE_START_MODE";
    }


    /**
     * Request codes
     */
    public static final class RequestCodes {
        /**
         * Eight consecutive values, so each request code is distinct and a result can be matched
         * back to the request that started it.
         */
        public static int gallery = 0xA4;
        public static int home = 0xA5;
        public static int downloads = 0xA6;
        public static int whatsApp = 0xA7;
        public static int requestCode5 = 0xA8;
        public static int requestCode6 = 0xA9;
        public static int requestCode7 = 0xAA;
        public static int requestCode8 = 0xAB;
    }


    /**
     * Thumbnail icon size
     */
    public static final class Dimensions {
        /**
         * ExplorerAdapter passes this value to Glide's override() as both width and height, so
         * picture thumbnails load at 96 by 96 pixels before centre-cropping.
         */
        public static int iconSize = 96;
    }


    /**
     * Intent actions
     */
    public static final class Actions {
        /** Start the service */
        public static String actionStart = "com.symerel.shreddit.v1.action.service.start";

        /** Stop the service */
        public static String actionStop = "com.symerel.shreddit.v1.action.service.stop.";

        public static String actionFullShred = "com.symerel.shreddit.v1.action.full.shred";

        public static String actionEmptyShred = "com.symerel.shreddit.v1.action.empty.shred";

        /** Cancel service shred */
        public static String actionCancelShred = "com.symerel.shreddit.v1.action.cancel.shred";

        public static String actionBrowseDevice = "com.symerel.shreddit.v1.action.browse.device";

        public static String actionOpenShortcut = "com.symerel.shreddit.v1.action.shortcut.open";
    }


    /**
     * Package names
     */
    public static final class PackageNames {
        public static String packageName = "com.symerel.shreddit.v1";
    }


    /**
     * Port numbers
     */
    public static final class Ports {
        public static int servicePort = 34001;
    }

    /**
     * Response status values
     */
    public static final class Status {
        public static String statusSent = "SENT";
        public static String statusError = "ERROR";

        /**
         * A suffix to combine with another status or key string to form its error variant.
         */
        public static String errorSuffix = "_ERROR";
        public static String errTimeout = "ERR_TIMEOUT";
        public static String errIo = "ERR_IO";
        public static String netError = "NET_ERROR";
    }


    /**
     * External URL's and URL components
     */
    public static final class Urls {
        public static String userGuideUrl = "http://apps.vendor.example/shreddit/android/help/en/Shreddit-User-Guide.pdf";

        // iconBaseUrl + icon.png
        public static String iconBaseUrl = "http://apps.vendor.example/explorez/android/app-promos/icons/";
        /**
         * Remote JSON documents, read by code outside these classes.
         */
        public static String appPromosUrl = "http://apps.vendor.example/explorez/android/app-promos/promos.json";
        public static String remoteSettingsUrl = "http://apps.vendor.example/explorez/android/settings/settings.json";
        public static String pinResetUrl = "http://apps.vendor.example/explorez/android/pin-reset/reset";
        /**
         * This ends with "id=" so that a package name can be appended to form an app details link,
         * for example playStoreUrl + PackageNames.packageName.
         */
        public static String playStoreUrl = "https://play.google.com/store/apps/details?id=";
    }


    /**
     * 512 * 1024 * 1024 is evaluated in int arithmetic as 536870912. That is below
     * Integer.MAX_VALUE, so it does not overflow before widening to long.
     */
    public static long maxShredBytes = 512 * 1024 * 1024;

}
