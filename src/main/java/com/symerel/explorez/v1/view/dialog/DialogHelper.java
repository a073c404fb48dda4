/*
 * Static helpers that show toasts, themed alert dialogs and delayed snackbar prompts for an
 * Activity, each dialog built with the theme from AppSettings.getDialogTheme(). Several dialogs
 * check a flag in AppSettings or TooltipFlags before showing and set it from a button, so a
 * dismissal that skips that button lets the same prompt appear again on the next call. The two
 * scheduled prompts first check credential or settings state, then post a runnable that hands a
 * message and a MenuEntry action to SnackbarHelper, which needs its anchor button set beforehand.
 */
package com.symerel.explorez.v1.view.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.symerel.explorez.v1.App;
import com.symerel.explorez.v1.Constants;
import com.symerel.explorez.v1.R;
import com.symerel.explorez.v1.c.MenuEntry;
import com.symerel.explorez.v1.archive.AppVersionInfo;
import com.symerel.explorez.v1.archive.TooltipFlags;
import com.symerel.explorez.v1.util.UiUtils;
import com.symerel.explorez.v1.security.CredentialChecks;
import com.symerel.explorez.v1.settings.AppSettings;
import com.symerel.explorez.v1.view.RateAppDialog;
import com.symerel.explorez.v1.view.SetupPinDialog;

public class DialogHelper {

    /**
     * Uses whatever activity App reports as current; when there is none the toast is silently
     * skipped rather than failing.
     */
    public static void showToast(int msgId) {
        Activity activity = App.getCurrentActivity();
        if (activity != null) {
            showToastMessage(activity,msgId);
        }
    }

    public static void showToastMessage(Activity activity, int msgId) {
        Toast.makeText(activity, msgId, Toast.LENGTH_LONG).show();
    }

    /**
     * Offers the shredder package on the market; once the flag is set this returns immediately on
     * every later call.
     */
    public static void showShredderOffer(final Activity activity) {

        if(AppSettings.getInstance().isShredderRecommended()){
            return;
        }

        new AlertDialog.Builder(activity, AppSettings.getInstance().getDialogTheme())
                .setIcon(R.mipmap.ic_icon_alert)
                .setTitle(activity.getString(R.string.IDS_0332))
                .setMessage(activity.getString(R.string.IDS_0333))
                .setPositiveButton(R.string.IDS_0334, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both the install and the neutral button set the flag, so the offer is
                        // not repeated after either choice.
                        AppSettings.getInstance().setShredderRecommended(true);
                        RateAppDialog.openMarket(activity, Constants.PackageNames.packageName);
                    }
                })
                .setNeutralButton(R.string.IDS_0226, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppSettings.getInstance().setShredderRecommended(true);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.IDS_0267, new DialogInterface.OnClickListener() {
                    // The negative button leaves the flag unset, so the offer shows again the next
                    // time this method is called.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();

    }

    public static void showErrorDialog(Activity activity) {

        new AlertDialog.Builder(activity, AppSettings.getInstance().getDialogTheme())
                .setIcon(R.mipmap.ic_icon_alert)
                .setTitle(activity.getString(R.string.IDS_0046))
                .setMessage(activity.getString(R.string.IDS_0061))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();

    }

    public static void showCancelledDialog(Activity activity) {

        new AlertDialog.Builder(activity, AppSettings.getInstance().getDialogTheme())
                .setIcon(R.mipmap.ic_icon_alert)
                .setTitle(activity.getString(R.string.IDS_0046))
                .setMessage(activity.getString(R.string.IDS_0052))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();

    }

    /**
     * The OK handler does nothing, because AlertDialog buttons close the dialog on their own after
     * the listener runs.
     */
    public static void showPinRequiredDialog(Activity activity) {

        new AlertDialog.Builder(activity, AppSettings.getInstance().getDialogTheme())
                .setIcon(R.mipmap.ic_icon_alert)
                .setTitle(R.string.IDS_0221)
                .setMessage(R.string.IDS_0320)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create()
                .show();

    }

    public static void showHiddenItemsNotice(Activity activity) {
        // Returns early once the notice flag is set. That happens right after the first showing.
        if(TooltipFlags.isHiddenItemsNoticeShown()) return;

        new AlertDialog.Builder(activity, AppSettings.getInstance().getDialogTheme())
                .setIcon(R.mipmap.ic_icon_alert)
                .setTitle(R.string.IDS_0341)
                .setMessage(R.string.IDS_0342)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
        // The flag is set as soon as the dialog is shown, not when OK is tapped, because show()
        // returns without waiting; closing with Back therefore still counts as shown.
        TooltipFlags.setHiddenItemsNoticeShown(true);
    }

    public static void showNoAppToast(Activity activity) {
        Toast.makeText(activity, R.string.IDS_0335,Toast.LENGTH_LONG).show();
    }

    public static void showVersionDialog(Activity activity) {
        // The title string is formatted with the current version name; only tapping OK marks the
        // what's-new text as seen.
        new AlertDialog.Builder(activity, AppSettings.getInstance().getDialogTheme())
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(activity.getString(R.string.IDS_0343, AppVersionInfo.getVersionName() ))
                .setMessage(activity.getString(R.string.IDS_0344))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppSettings.getInstance().markWhatsNewSeen();
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Prompts only when a password exists and no answer has been stored yet; either condition
     * failing returns without scheduling anything.
     */
    public static void scheduleSecretQuestionPrompt(final Activity activity) {

        if(!CredentialChecks.hasPassword() || CredentialChecks.hasAnswer()) return;

        // The Handler is bound to the activity's main looper, so the snackbar is built on the UI
        // thread 3000 ms after this call.
        Handler handler = new Handler(activity.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Because an action is attached, SnackbarHelper shows this snackbar with
                // indefinite length, so it stays until acted on or dismissed.
                SnackbarHelper.showSnackbarWithAction(activity.getString(R.string.IDS_0325),
                        new MenuEntry(activity.getString(R.string.IDS_0265), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new SetupPinDialog(activity).show();
                                // The acknowledgement is recorded when the action is tapped, after
                                // the setup dialog has been asked to show.
                                AppSettings.getInstance().setPromptAcked(true);
                            }
                        }));
            }
        }, 3000);
    }

    /**
     * Gated only by isPinConfigDirty. Tapping the action records nothing, so the notice can
     * repeat while that stays true.
     */
    public static void schedulePinResetNotice(final Activity activity) {
        if(!AppSettings.getInstance().isPinConfigDirty()) return;

        // The delay here goes through UiUtils.postOnMainDelayed with a value of 1000, not through
        // a Handler created in this method.
        UiUtils.postOnMainDelayed(activity, new Runnable() {
            @Override
            public void run() {
                SnackbarHelper.showSnackbarWithAction(activity.getString(R.string.IDS_0372),
                        new MenuEntry(activity.getString(R.string.IDS_0373), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new SetupPinDialog(activity).show();
                            }
                        }));
            }
        },1000);
    }

    /**
     * The message text comes from the caller; the title and button labels come from resources.
     */
    public static void showUpdateDialog(final Activity activity, String message) {
        new AlertDialog.Builder(activity, AppSettings.getInstance().getDialogTheme())
                .setTitle(R.string.IDS_0370)
                .setMessage(message)
                .setPositiveButton(R.string.IDS_0371, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The positive button closes the dialog and then sends the user to the
                        // app's market entry through RateAppDialog.rateApp.
                        RateAppDialog.rateApp(activity);
                    }
                })
                .setNegativeButton(R.string.IDS_0226, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the negative button records the acknowledgement; closing the dialog
                        // in any other way leaves the update flag unset.
                        AppSettings.getInstance().setUpdateConfigAcked(true);
                    }
                })
                .show();
    }
}
