package com.symerel.explorez.v1.task;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.symerel.explorez.v1.MainActivity;
import com.symerel.explorez.v1.R;
import com.symerel.explorez.v1.ResultCode;
import com.symerel.explorez.v1.archive.CancelFlag;
import com.symerel.explorez.v1.archive.FileOperations;
import com.symerel.explorez.v1.archive.FileShredder;
import com.symerel.explorez.v1.e.a.ShredPlan;
import com.symerel.explorez.v1.e.a.ShredProgress;
import com.symerel.explorez.v1.model.ByteChunk;
import com.symerel.explorez.v1.service.ShredderService;
import com.symerel.explorez.v1.util.FileUtils;
import com.symerel.explorez.v1.view.ProgressDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Asynchronous task deleting files, or shredding them when shred is set.
 */
public class FileDeleteTask extends AsyncTask<List<File>, ProgressInfo, ResultCode> implements ProgressListener {

    private CancelFlag cancelFlag = new CancelFlag();

    private File currentDir;

    private boolean shred;

    private ProgressDialog progressDialog;

    private WeakReference<MainActivity> activityRef;

    public FileDeleteTask(MainActivity activity, File currentDir, boolean shred) {

        this.activityRef = new WeakReference<MainActivity>(activity);
        this.currentDir = currentDir;
        this.shred = shred;
    }

    @Override
    protected ResultCode doInBackground(List<File>... paths) {

        List<File> files = paths[0];
        long totalBytes = FileUtils.getTotalSize(files);

        if (shred) {
            // Every pass overwrites the whole size again, so the total counts each pass.
            long passes = 0;
            for (ByteChunk chunk : ShredPlan.getPasses()) {
                passes += chunk.getLength();
            }
            ShredProgress progress = new ShredProgress(this, totalBytes * passes);
            return new FileShredder(files, progress, cancelFlag).shredAll();
        }

        ShredProgress progress = new ShredProgress(this, totalBytes);
        return FileOperations.deleteFiles(files, progress, cancelFlag);
    }

    @Override
    protected void onPostExecute(ResultCode result) {

        if (shred) {
            ShredderService.stop();
        }
        ProgressDialog.destroyAndDismiss(progressDialog);
        ConnectivityUtils.releaseWakeLock();
        result.show2(this.activityRef.get());
        // A delete removes the files from the clipboard, so the menu and paste button are rebuilt.
        this.activityRef.get().invalidateOptionsMenu();
        this.activityRef.get().refreshListing();
    }

    @Override
    protected void onPreExecute() {

        progressDialog = new ProgressDialog(activityRef.get());
        progressDialog.setTitleText(activityRef.get().getString(shred ? R.string.IDS_0045 : R.string.IDS_0044));
        progressDialog.setMessage(activityRef.get().getString(R.string.IDS_0063));
        progressDialog.setMax(100);
        progressDialog.setPositiveButton(activityRef.get().getString(R.string.IDS_0053), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the dialog only; the delete keeps running.
                progressDialog.dismiss();
            }
        });
        progressDialog.setNegativeButton(activityRef.get().getString(android.R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(R.string.IDS_0052);
                cancelFlag.cancel();
            }
        });

        progressDialog.setIcon(ContextCompat.getDrawable(activityRef.get(), R.mipmap.ic_icon_alert));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Paired with the release in onPostExecute().
        ConnectivityUtils.acquireWakeLock(activityRef.get());

        // The service keeps the app in the foreground while a shred runs; it is stopped in
        // onPostExecute().
        if (shred) {
            ShredderService.start(activityRef.get());
        }
    }

    @Override
    protected void onProgressUpdate(ProgressInfo... progress) {

        progressDialog.setProgress(progress[0].getPercent());
        progressDialog.setMessage(progress[0].getMessage());
    }

    @Override
    public void onProgress(ProgressInfo info) {

        // Called on the worker thread; forwards the value to onProgressUpdate on the UI thread.
        publishProgress(info);
    }
}
