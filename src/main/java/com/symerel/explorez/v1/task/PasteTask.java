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
import com.symerel.explorez.v1.e.a.ShredProgress;
import com.symerel.explorez.v1.util.FileUtils;
import com.symerel.explorez.v1.view.ProgressDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Asynchronous task pasting the clipboard's files into a folder, by copy or by move.
 */
public class PasteTask extends AsyncTask<List<File>, ProgressInfo, ResultCode> implements ProgressListener {

    private CancelFlag cancelFlag = new CancelFlag();

    private File targetDir;

    // 1 = move, 0 = copy, as FileOperations.getMode()
    private int mode;

    private ProgressDialog progressDialog;

    private WeakReference<MainActivity> activityRef;

    public PasteTask(MainActivity activity, File targetDir, int mode) {

        this.activityRef = new WeakReference<MainActivity>(activity);
        this.targetDir = targetDir;
        this.mode = mode;
    }

    @Override
    protected ResultCode doInBackground(List<File>... paths) {

        // A copy of the list is pasted, since the caller passes the clipboard itself and a move
        // removes the moved files from it below. Before anything was copied the clipboard is null,
        // which pasteFiles answers with WARN_MOVE.
        List<File> files = paths[0] == null ? null : new ArrayList<File>(paths[0]);
        ShredProgress progress = new ShredProgress(this, FileUtils.getTotalSize(files));

        ResultCode result = FileOperations.pasteFiles(mode, progress, files, targetDir, cancelFlag);

        if (mode == 1) {
            FileOperations.removeFromClipboard(files);
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResultCode result) {

        ProgressDialog.destroyAndDismiss(progressDialog);
        ConnectivityUtils.releaseWakeLock();
        result.show2(this.activityRef.get());
        // The clipboard may have changed, so the menu and paste button are rebuilt.
        this.activityRef.get().invalidateOptionsMenu();
        this.activityRef.get().refreshListing();
    }

    @Override
    protected void onPreExecute() {

        progressDialog = new ProgressDialog(activityRef.get());
        progressDialog.setTitleText(activityRef.get().getString(R.string.IDS_0043));
        progressDialog.setMessage(activityRef.get().getString(R.string.IDS_0063));
        progressDialog.setMax(100);
        progressDialog.setPositiveButton(activityRef.get().getString(R.string.IDS_0053), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the dialog only; the paste keeps running.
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

        progressDialog.setIcon(ContextCompat.getDrawable(activityRef.get(), R.mipmap.ic_action_paste));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Paired with the release in onPostExecute().
        ConnectivityUtils.acquireWakeLock(activityRef.get());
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
