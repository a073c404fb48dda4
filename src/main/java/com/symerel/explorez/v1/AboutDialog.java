/*
 * Shows the About dialog with the app name and version as its title and a fixed message. Opening
 * it records a view in AppSettings, and OK marks the EULA as accepted.
 */
package com.symerel.explorez.v1;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.support.v7.app.AlertDialog;

import com.symerel.explorez.v1.archive.AppVersionInfo;
import com.symerel.explorez.v1.settings.AppSettings;

public class AboutDialog {

    /**
     * The activity that supplies string resources and package info and hosts the dialog.
     */
    private Activity activity;

    public AboutDialog(Activity parent) {
        this.activity = parent;
    }

    public void show() {
        // The view is recorded as soon as show() runs, before the dialog is built, so it counts
        // even if the user cancels.
        AppSettings.getInstance().recordAboutView();

        PackageInfo pInfo = AppVersionInfo.getPackageInfo(activity);
        // versionName comes from the package info returned by AppVersionInfo, and is appended
        // after " v" to the app-name string.
        String title = activity.getString(R.string.IDS_0001) + " v" + pInfo.versionName;
        String message = "";
        message += activity.getString(R.string.IDS_0004);

        new AlertDialog.Builder(activity, AppSettings.getInstance().getDialogTheme())
                .setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int whichButton) {
                        // Only the positive button records acceptance. Cancel or dismissing the
                        // dialog leaves the EULA state unchanged.
                        AppSettings.getInstance().markEulaAccepted();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    // An empty handler is enough, since AlertDialog buttons dismiss the dialog on
                    // their own.
                    @Override public void onClick(DialogInterface dialog, int whichButton) {}
                })
                .create().show();
    }

}
