/*
 * Lists the app's operation outcomes. Each one pairs a numeric code, a message string resource and
 * a severity from Constants.Modes. show() and showWithText() show success outcomes as a short
 * toast. Every other severity gets an AlertDialog with a severity-based title and an OK button.
 * toString() joins the code and the resolved message for logging.
 */
package com.symerel.explorez.v1;

import static com.symerel.explorez.v1.Constants.Modes.severityError;
import static com.symerel.explorez.v1.Constants.Modes.severitySuccess;
import static com.symerel.explorez.v1.Constants.Modes.severityWarning;
import static com.symerel.explorez.v1.Constants.Modes.severityNotice;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.symerel.explorez.v1.settings.AppSettings;

public enum ResultCode {

    /**
     * UNKNOWN is the only constant with a negative code. SUCCESS is the only one with code 0.
     */
    UNKNOWN(-1, R.string.IDS_0205, severityError),
    SUCCESS(0, R.string.IDS_0206, severitySuccess),

    ACCESS_DENIED(1001, R.string.IDS_0207, severityError),
    ERASER_FAILED(1002, R.string.IDS_0208, severityError),
    FAILED(1004, R.string.IDS_0209, severityError),
    INTERRUPTED(1005, R.string.IDS_0253, severityNotice),
    DEVICE_LOCKED(1006, R.string.IDS_0280, severityWarning),
    SUCC_DEVICE_SHRED(1007, R.string.IDS_0259, severitySuccess),

    SUCC_ZIP(1008, R.string.IDS_0287, severitySuccess),
    ERR_ZIP(1009, R.string.IDS_0288, severityError),

    SUCC_UNZIP(1010, R.string.IDS_0290, severitySuccess),
    ERR_UNZIP(1011, R.string.IDS_0291, severityError),

    SUCC_COPY(1012, R.string.IDS_0113, severitySuccess),
    ERR_COPY(1013, R.string.IDS_0115, severityError),

    SUCC_MOVE(1014, R.string.IDS_0114, severitySuccess),
    /**
     * ERR_MOVE shares its message resource with ERR_COPY, so both show the same text.
     */
    ERR_MOVE(1015, R.string.IDS_0115, severityError),
    /**
     * WARN_MOVE uses severityNotice, so it shows as a dialog with the notice title, not as a
     * toast.
     */
    WARN_MOVE(1016, R.string.IDS_0293, severityNotice),

    ERR_IO(1017, R.string.IDS_0309, severityError),
    ERR_FILE_NOT_FOUND(1020, R.string.IDS_0310, severityError),
    ERR_ARCHIVE_ENGINE(1023, R.string.IDS_0311, severityError);



    private static final String TAG = ResultCode.class.getSimpleName();

    /**
     * The numeric code is used only by toString().
     */
    private final int code;
    private final int messageRes;
    private final int severity;


    ResultCode(int code, int messageRes, int severity) {
        this.code = code;
        this.messageRes = messageRes;
        this.severity = severity;
    }


    /**
     * The string is resolved through App's resources on every call. Nothing is cached in the enum.
     */
    public String getMessage() {
        return App.getAppResources().getString(messageRes);
    }

    public int getSeverity() {
        return this.severity;
    }

    @Override
    public String toString() {
        // For example, ERR_IO gives "1017: " followed by the text of its message resource.
        return code + ": " + getMessage();
    }



    public void show(Activity context) {
        this.showWithText(context, getMessage());
    }


    /**
     * The message may differ from getMessage(), but the display mode and title still follow this
     * constant's severity.
     */
    public void showWithText(Activity activity, String message) {
        // Results of severitySuccess appear as a short toast. All other severities use a
        // dialog with an OK button.
        if (getSeverity() == severitySuccess) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
        else {
            // Any exception while building or showing the dialog is logged and swallowed, so the
            // caller is never told the dialog failed.
            try {
                new AlertDialog.Builder(activity, AppSettings.getInstance().getDialogTheme())
                        .setTitle(getTitleRes())
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
            catch (Exception ex) {
                Log.e(TAG, "> FATAL EXCEPTION: showPrompt() > ", ex);
            }
        }
    }


    /**
     * Nested ternaries map notice, warning, error and success to four title strings, and anything
     * else to 0. Success results take the toast branch in showWithText(), so in practice this
     * method serves only the first three.
     */
    private int getTitleRes() {
        return getSeverity() == severityNotice ? R.string.IDS_0254 : (
               getSeverity() == severityWarning ? R.string.IDS_0255 : (
               getSeverity() == severityError ? R.string.IDS_0046 : (
               getSeverity() == severitySuccess ? R.string.IDS_0047 : 0)));
    }

}
