/*
 * Starts activities from intents. openLink views a link and turns a value without a scheme into a
 * store page URL, and startAction starts a bare action from the activity that App reports as
 * current.
 */
package com.symerel.explorez.v1.util.system;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.symerel.explorez.v1.App;
import com.symerel.explorez.v1.Constants;

public class IntentUtils {

    /**
     * Opens the link in a viewer. A bare package id (no scheme) opens its store page.
     */
    public static void openLink(Activity activity, String link) {
        if (Uri.parse(link).getScheme() == null) {
            link = Constants.Urls.playStoreUrl + link;
        }
        // If no installed app can view the Uri, startActivity throws ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    /**
     * Starts the given action (e.g. a system settings screen) from the current activity.
     */
    public static void startAction(String action) {
        App.getCurrentActivity().startActivity(new Intent(action));
    }
}
