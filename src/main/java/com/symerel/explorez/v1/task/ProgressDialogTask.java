/*
 * Base for file jobs that take a list of files and return a ResultCode. onPreExecute shows a
 * progress dialog that cannot be cancelled and takes the wake lock. The worker reports through
 * onProgress, and publishProgress carries each report to onProgressUpdate on the main thread.
 * onPostExecute dismisses the dialog, releases the lock, shows the result and rebuilds the
 * activity's menu and listing. Subclasses that override these callbacks must call super to keep
 * the acquire and the release paired.
 */
package com.symerel.explorez.v1.task;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.symerel.explorez.v1.MainActivity;
import com.symerel.explorez.v1.R;
import com.symerel.explorez.v1.ResultCode;
import com.symerel.explorez.v1.archive.CancelFlag;
import com.symerel.explorez.v1.view.ProgressDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * A file job of MainActivity run off the main thread under a progress dialog, like CopyTask: the
 * dialog hides the job or cancels it, the wake lock is held meanwhile, and at the end the result
 * is shown and the listing rebuilt.
 */
abstract class ProgressDialogTask extends AsyncTask<List<File>, ProgressInfo, ResultCode> implements ProgressListener {

    /**
     * Shared between the main thread, where the cancel button sets it, and the worker, which
     * passes it to the file operations that check it.
     */
    protected CancelFlag cancelFlag = new CancelFlag();

    private ProgressDialog progressDialog;

    /**
     * A weak reference, so the task alone does not keep the activity alive.
     */
    protected WeakReference<MainActivity> activityRef;

    private int titleResId;

    private int iconResId;

    protected ProgressDialogTask(MainActivity activity, int titleResId, int iconResId) {

        this.activityRef = new WeakReference<MainActivity>(activity);
        this.titleResId = titleResId;
        this.iconResId = iconResId;
    }

    @Override
    protected void onPostExecute(ResultCode result) {

        ProgressDialog.destroyAndDismiss(progressDialog);
        ConnectivityUtils.releaseWakeLock();
        result.show(this.activityRef.get());
        // The job may have changed the clipboard, so the menu and paste button are rebuilt.
        this.activityRef.get().invalidateOptionsMenu();
        this.activityRef.get().refreshListing();
    }

    @Override
    protected void onPreExecute() {

        progressDialog = new ProgressDialog(activityRef.get());
        progressDialog.setTitleText(activityRef.get().getString(titleResId));
        progressDialog.setMessage(activityRef.get().getString(R.string.IDS_0063));
        // The bar runs from 0 to 100 because ProgressInfo.getPercent reports a percent.
        progressDialog.setMax(100);
        progressDialog.setPositiveButton(activityRef.get().getString(R.string.IDS_0053), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the dialog only; the job keeps running.
                progressDialog.dismiss();
            }
        });
        progressDialog.setNegativeButton(activityRef.get().getString(android.R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new label confirms that the cancel was taken. The dialog stays up until
                // onPostExecute, because the worker stops only when the operation next checks the
                // flag.
                progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(R.string.IDS_0052);
                cancelFlag.cancel();
            }
        });

        progressDialog.setIcon(ContextCompat.getDrawable(activityRef.get(), iconResId));
        // Not cancelable, so back or an outside touch cannot close it; only the positive button
        // and onPostExecute do.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Paired with the release in onPostExecute().
        ConnectivityUtils.acquireWakeLock(activityRef.get());
    }

    @Override
    protected void onProgressUpdate(ProgressInfo... progress) {

        // Only the first ProgressInfo of a batch is shown.
        progressDialog.setProgress(progress[0].getPercent());
        progressDialog.setMessage(progress[0].getMessage());
    }

    @Override
    public void onProgress(ProgressInfo info) {

        // Called on the worker thread; forwards the value to onProgressUpdate on the UI thread.
        publishProgress(info);
    }
}
