/*
 * Starts a check through the c_2 object built for the given activity. It passes checkerFactory,
 * which wraps the source created in the constructor and sleeps 4000 ms before each c() call,
 * together with listener. When listener receives a version, it turns it into a localized message
 * and shows it through DialogHelper, unless AppSettings marks the update config as acknowledged.
 * Only one task reference is kept, and each new check replaces it.
 */
package com.symerel.explorez.v1.support;

import a.a.a.c.c;
import a.a.a.c_2;
import a.a.a.d_2;
import a.a.a.e_2;

import android.app.Activity;
import android.util.Log;

import com.symerel.explorez.v1.R;
import com.symerel.explorez.v1.settings.AppSettings;
import com.symerel.explorez.v1.view.dialog.DialogHelper;

import java.io.IOException;
import java.util.Map;

public class UpdateChecker {

    private final String TAG = UpdateChecker.class.getSimpleName();

    private c_2 updater;
    private Activity activity;
    private e_2 currentTask;

    /**
     * Stays null until the constructor body runs. checkerFactory reads it only when a() is called,
     * so the factory must not be used before construction finishes.
     */
    private a.a.a.b_2 updateSource = null;
    // Wraps the update source so that every check is delayed by four seconds
    private a.a.a.b_2 checkerFactory = new a.a.a.b_2() {
        @Override
        public d_2 a() {
            // A new wrapped task comes from the source on every a() call, so each returned d_2
            // delegates to its own task.
            final d_2 task = UpdateChecker.this.updateSource.a();
            return new d_2() {

                @Override
                public String c() throws IOException, InterruptedException {
                    Thread.sleep(4000);
                    return task.c();
                }

                @Override
                public void b() {
                    task.b();
                }

                @Override
                public void d() throws c {
                    task.d();
                }
            };
        }
    };

    protected a.a.a.a.a_2 listener = new a.a.a.a.a_2() {

        @Override
        public void a(String latestVersion, boolean thisIsNewer,Map<String, String> receivedExtraData) {
            // Once acknowledged, later results produce neither a log line nor a dialog.
            if(AppSettings.getInstance().isUpdateConfigAcked())
                return;
            // thisIsNewer picks between two string resources, and both take latestVersion as their
            // format argument.
            int messageKey = thisIsNewer ? R.string.IDS_0368 : R.string.IDS_0369;
            String message = activity.getString(messageKey, latestVersion);
            Log.d(TAG, message);
            DialogHelper.showUpdateDialog(activity,message);
        }

        @Override
        public void a(Map<String,String> receivedExtraData) {
            Log.d(TAG, "No update available...");
        }

        @Override
        public void a(int errorOcurred) {
            Log.d(TAG, "Error while checking for update...");
        }
    };

    /**
     * The old task's a() is invoked only when it is non-null and both its b() and c() return
     * false. After that, the reference is overwritten regardless.
     */
    private void replaceTask(e_2 newTask) {
        if(currentTask != null && ! currentTask.b() && ! currentTask.c()) {
            currentTask.a();
        }
        currentTask = newTask;
    }

    public UpdateChecker(Activity activity) {
        this.activity = activity;
        updater = new c_2(this.activity);
        updateSource =  new a.a.a.f.a.a_2("http://updates.example/app/android/updater.php");
    }

    public void checkForUpdate() {
        // Each call starts a fresh check and swaps it in through replaceTask.
        replaceTask(updater.a(checkerFactory, listener));
    }


}
