/*
 * Extracts one zip archive into a destination folder in the background. onPreExecute builds the
 * progress dialog, takes a wake lock and tags the notification with the destination path.
 * doInBackground runs ZipExtractor, whose progress comes back through onProgress and
 * publishProgress to the UI thread. onPostExecute releases the wake lock, shows the result and
 * refreshes the listing of the activity, which is cast to MainActivity there.
 */
package com.symerel.explorez.v1.task;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;

import com.symerel.explorez.v1.Constants;
import com.symerel.explorez.v1.MainActivity;
import com.symerel.explorez.v1.R;
import com.symerel.explorez.v1.ResultCode;
import com.symerel.explorez.v1.archive.CancelFlag;
import com.symerel.explorez.v1.archive.ZipExtractor;
import com.symerel.explorez.v1.view.ProgressDialog;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Asynchronous unzip task executor.
 */
public class UnzipTask extends AsyncTask<File, ProgressInfo, ResultCode> implements ProgressListener {

    private static final String TAG = UnzipTask.class.getSimpleName();

    private ProgressDialog progressDialog;

    private CancelFlag cancelFlag;

    private File destDir;

    private char[] password;

    private WeakReference<Activity> activityRef;

    private ProgressNotification notification;

    /**
     * Creates an unzip task that extracts into the given folder with the given password.
     */
    public UnzipTask(Activity activity, File destDir, char[] password) {

        this.activityRef = new WeakReference<Activity>(activity);
        this.cancelFlag = new CancelFlag();
        this.destDir = destDir;
        this.password = password;
        // extract later sets the notification text to the archive path.
        notification = new ProgressNotification(activity, activity.getString(R.string.IDS_0292), R.mipmap.ic_action_zip);

    }

    /**
     * Final call back method.
     */
    protected void finish(ResultCode result) {

        // Runs on the UI thread; the final refreshListing call casts the held Activity, so the
        // activity passed in must be a MainActivity.
        ProgressDialog.destroyAndDismiss(progressDialog);
        ConnectivityUtils.releaseWakeLock();
        result.show(this.activityRef.get());
        notification.showResult(result);
        ((MainActivity) this.activityRef.get()).refreshListing();

    }

    @Override
    protected ResultCode doInBackground(File... files) {

        return extract(files);

    }

    @Override
    protected void onPostExecute(ResultCode result) {

        finish(result);

    }

    @Override
    protected void onPreExecute() {

        progressDialog = new ProgressDialog(activityRef.get());
        progressDialog.setTitleText(activityRef.get().getString(R.string.IDS_0071));
        progressDialog.setMessage(activityRef.get().getString(R.string.IDS_0071));
        progressDialog.setMax(100);
        // Hides the dialog and notification only; extraction continues and finish still runs.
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
                // Relabels the button and sets the flag handed to ZipExtractor; within this task
                // nothing else stops the extraction.
                progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(R.string.IDS_0052);
                cancelFlag.cancel();
            }
        });

        progressDialog.setIcon(ContextCompat.getDrawable(activityRef.get(), R.mipmap.ic_job_zip));
        // Not cancelable, so only the two buttons can act on the dialog.
        progressDialog.setCancelable(false);
        progressDialog.show();
        ConnectivityUtils.acquireWakeLock(activityRef.get());

        notification.putExtra(Constants.ExtraKeys.extraSelectedDevice, destDir.getAbsolutePath());
    }

    /**
     * Core decompression method; the first file is the archive.
     */
    protected ResultCode extract(File... files) {

        // Only the first file is used as the archive; further arguments are ignored.
        File zipFile = files[0];

        notification.setText(zipFile.getAbsolutePath());

        // ERR_UNZIP stays the result if the extractor constructor or extract throws; the exception
        // is only logged.
        ResultCode result = ResultCode.ERR_UNZIP;
        try {
            ZipExtractor zex = new ZipExtractor(zipFile, destDir, password, cancelFlag, this);
            result = zex.extract();
        } catch (Exception e) {
            Log.e(TAG, "> doInBackground() > unable to extract zip file", e);
            e.printStackTrace();
        }

        return result;

    }

    @Override
    protected void onProgressUpdate(ProgressInfo... progress) {

        updateProgress(progress);
    }

    @Override
    public void onProgress(ProgressInfo info) {

        // Runs on the background thread from the extractor; publishProgress hands the info to
        // onProgressUpdate on the UI thread.
        publishProgress(info);

    }

    protected void updateProgress(ProgressInfo... progress) {

        // The percent goes to a dialog whose max of 100 was set in onPreExecute.
        progressDialog.setProgress(progress[0].getPercent());
        progressDialog.setMessage(progress[0].getMessage());

        this.notification.updateProgress(progress[0]);
        this.notification.setText(progress[0].getMessage());

    }
}
