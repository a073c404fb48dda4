/*
 * Fetches app promotions off the UI thread and hands them to a callback. doInBackground waits
 * three seconds, then lets RemoteApi.fetchPromos fill the task's own list and report success;
 * onPostExecute calls the callback with that list only when the fetch reported true.
 */
package com.symerel.explorez.v1.task.remote;

import android.os.AsyncTask;

import com.symerel.explorez.v1.model.pojo.AppPromo;
import com.symerel.explorez.v1.util.remote.RemoteApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Background task to load app promotions from a remote server.
 */
public class PromoTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = PromoTask.class.getSimpleName();

    private List<AppPromo> promos;

    private PromoCallback callback;

    /**
     * Called to deliver run result.
     */
    public interface PromoCallback {

        public void onPromosLoaded(List<AppPromo> promos);

    }

    /**
     * Constructor expecting a callback object.
     */
    public PromoTask(PromoCallback callback) {

        this.callback = callback;
        promos = new ArrayList<AppPromo>();

    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        return loadPromos(voids);

    }

    @Override
    protected void onPostExecute(Boolean success) {

        deliver(success);

    }

    /**
     * Main load promos method.
     */
    protected Boolean loadPromos(Void... voids) {

        try {
            // An interrupted sleep is only logged; the fetch still runs.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return RemoteApi.fetchPromos(promos);
    }

    /**
     * Call back delivery method.
     */
    protected void deliver(Boolean success) {
        // On failure the callback is never called, so callers get no signal.
        if (success) {
            this.callback.onPromosLoaded(promos);
        }
    }
}
