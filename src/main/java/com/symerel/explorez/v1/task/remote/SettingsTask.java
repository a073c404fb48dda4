/*
 * Fetches a remote settings map in the background and, on the UI thread, saves it into
 * AppSettings. fetch reports success only when a map came back; apply saves it then and otherwise
 * only logs.
 */
package com.symerel.explorez.v1.task.remote;

import android.os.AsyncTask;
import android.util.Log;

import com.symerel.explorez.v1.model.pojo.StringMap;
import com.symerel.explorez.v1.settings.AppSettings;
import com.symerel.explorez.v1.util.remote.RemoteApi;

import java.io.UnsupportedEncodingException;

/**
 * Remote settings fetching task.
 */
public class SettingsTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = SettingsTask.class.getSimpleName();

    /**
     * Left null when fetchSettings throws, which makes fetch return false.
     */
    StringMap settings;

    @Override
    protected Boolean doInBackground(Void... voids) {

        return fetch(voids);

    }

    @Override
    protected void onPostExecute(Boolean success) {

        apply(success);

    }

    /**
     * Fetches the remote settings.
     */
    protected Boolean fetch(Void... voids) {
        try {
            settings = RemoteApi.fetchSettings();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception while fetching remote settings...", e);
        }

        return (settings != null);
    }

    /**
     * Applies the remote settings to the current app.
     */
    protected void apply(Boolean success) {
        if (success) {
            // Runs from onPostExecute, so preferences are saved on the UI thread.
            AppSettings.getInstance().savePreferences(settings);
        } else {
            Log.d(TAG, "Unable to read remote settings...");
        }
    }
}
