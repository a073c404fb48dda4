/*
 * Posts a ResetRequest to the server off the main thread and passes the status text to
 * ResetPinActivity.handleResult on the main thread; an IOException becomes
 * Constants.Status.netError.
 */
package com.symerel.explorez.v1.task;

import android.os.AsyncTask;
import android.util.Log;

import com.symerel.explorez.v1.Constants;
import com.symerel.explorez.v1.model.ResetRequest;
import com.symerel.explorez.v1.util.remote.RemoteApi;
import com.symerel.explorez.v1.view.ResetPinActivity;

import java.io.IOException;

/**
 * Sends a PIN reset request to the remote server and hands the server's status to the activity.
 */
public class ResetPinTask extends AsyncTask<ResetRequest, Void, String> {

    private static final String TAG = ResetPinTask.class.getSimpleName();

    private ResetPinActivity activity;

    public ResetPinTask(ResetPinActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(ResetRequest... requests) {
        try {
            // Only the first request is sent, and an unchecked exception from the call is not
            // caught here.
            return RemoteApi.sendResetRequest(requests[0]);
        } catch (IOException e) {
            Log.e(TAG, "Exception while sending the reset request...", e);
            // A network failure is reported as its own status.
            return Constants.Status.netError;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Receives either the server's trimmed status or netError.
        activity.handleResult(result);
    }
}
