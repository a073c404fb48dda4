/*
 * Compresses a list of files into a zip archive in the background while a progress dialog and a
 * notification track it. onPreExecute builds the dialog, takes a wake lock and tags the
 * notification with the destination folder. doInBackground hands the files to ZipCompressor, which
 * reports back through onProgress, publishProgress and onProgressUpdate on the UI thread.
 * onPostExecute releases the wake lock, shows the result and refreshes the listing; the cancel
 * button only sets the CancelFlag that the compressor receives.
 */
package com.symerel.explorez.v1.task;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.symerel.explorez.v1.Constants;
import com.symerel.explorez.v1.MainActivity;
import com.symerel.explorez.v1.R;
import com.symerel.explorez.v1.ResultCode;
import com.symerel.explorez.v1.d.ShredException;
import com.symerel.explorez.v1.archive.CancelFlag;
import com.symerel.explorez.v1.archive.ZipCompressor;
import com.symerel.explorez.v1.view.ProgressDialog;
import com.symerel.explorez.v1.view.dialog.DialogHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Asynchronous task compressing files into a zip archive.
 */
public class CopyTask extends AsyncTask<List<File>, ProgressInfo, ResultCode> implements ProgressListener {

    private static final String TAG = CopyTask.class.getSimpleName();

    /**
     * Handed to ZipCompressor in compress and set by the dialog's cancel button; this is the only
     * link between that button and the running work.
     */
    private CancelFlag cancelFlag = new CancelFlag();

    private String targetPath;

    private String destDirPath;

    private char[] password;

    private ProgressDialog progressDialog;

    private WeakReference<MainActivity> activityRef;

    private ProgressNotification notification;

    /**
     * Creates an instance of the task writing the archive targetName into destDir.
     */
    public CopyTask(String targetName, File destDir, char[] password, MainActivity activity) {

        this.activityRef = new WeakReference<MainActivity>(activity);
        // Built by concatenating destDir's path with the name, so for destDir /sdcard/out and name
        // a.zip the path is /sdcard/out/a.zip.
        this.targetPath = destDir + File.separator + targetName;
        this.destDirPath = destDir.getAbsolutePath();
        this.password = password;
        this.notification = new ProgressNotification(activity, R.string.IDS_0289, this.targetPath, R.mipmap.ic_action_zip);

    }

    /**
     * Final call back to show result.
     */
    protected void finish(ResultCode result) {

        // Runs on the UI thread after the work ends and releases the wake lock taken in
        // onPreExecute before reporting.
        ProgressDialog.destroyAndDismiss(progressDialog);
        ConnectivityUtils.releaseWakeLock();
        result.show(this.activityRef.get());
        notification.showResult(result);
        this.activityRef.get().refreshListing();
    }

    /**
     * Main compression method; the first list holds the files to compress.
     */
    @SuppressWarnings("unchecked")
    protected ResultCode compress(List<File>... paths) {

        List<File> itemPaths = paths[0];
        ResultCode result = ResultCode.FAILED;

        try {
            File zipFile = new File(this.targetPath);
            ZipCompressor zip = new ZipCompressor(itemPaths, zipFile.getAbsolutePath(), this.password, this.cancelFlag, this);
            result = zip.compress();
        } catch (ShredException se) {
            // Dialogs must be shown on the UI thread, so the error is posted from the background
            // thread through runOnUiThread; the result stays FAILED.
            this.activityRef.get().runOnUiThread(new Runnable() {
                public void run() {
                    DialogHelper.showErrorDialog(activityRef.get());
                }
            });
        } catch (Exception e) {
            // Any other exception shows the cancelled dialog rather than the error one, and the
            // result stays FAILED.
            this.activityRef.get().runOnUiThread(new Runnable() {
                public void run() {
                    DialogHelper.showCancelledDialog(activityRef.get());
                }
            });
        }

        return result;
    }

    protected void updateProgress(ProgressInfo... progress) {

        // Only the first ProgressInfo is used, since onProgress publishes one at a time.
        progressDialog.setProgress(progress[0].getPercent());
        progressDialog.setMessage(progress[0].getMessage());

        this.notification.updateProgress(progress[0]);
        this.notification.setText(progress[0].getMessage());
    }

    @Override
    protected ResultCode doInBackground(List<File>... paths) {

        return compress(paths);
    }

    @Override
    protected void onPostExecute(ResultCode result) {

        finish(result);
    }

    @Override
    protected void onPreExecute() {

        progressDialog = new ProgressDialog(activityRef.get());
        progressDialog.setTitleText(activityRef.get().getString(R.string.IDS_0289));
        progressDialog.setMessage(activityRef.get().getString(R.string.IDS_0063));
        progressDialog.setMax(100);
        // This button hides the dialog and notification but never touches cancelFlag, so
        // compression keeps running and finish still runs.
        progressDialog.setPositiveButton(activityRef.get().getString(R.string.IDS_0053), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notification.cancel();
                progressDialog.dismiss();
            }
        });
        progressDialog.setNegativeButton(activityRef.get().getString(android.R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Relabels the button and sets the flag; onPostExecute follows once the compressor
                // returns.
                progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(R.string.IDS_0052);
                cancelFlag.cancel();
            }
        });

        progressDialog.setIcon(ContextCompat.getDrawable(activityRef.get(), R.mipmap.ic_job_zip));
        // Not cancelable, so back or an outside tap cannot dismiss the dialog; only its buttons
        // act on it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        ConnectivityUtils.acquireWakeLock(activityRef.get());

        notification.putExtra(Constants.ExtraKeys.extraSelectedDevice, destDirPath);

    }

    @Override
    protected void onProgressUpdate(ProgressInfo... progress) {

        updateProgress(progress);

    }

    @Override
    public void onProgress(ProgressInfo info) {

        // Called by the compressor on the background thread; publishProgress forwards the info to
        // onProgressUpdate on the UI thread.
        publishProgress(info);

    }
}
