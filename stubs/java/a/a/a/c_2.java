// Stand-in for an update-check library (renamed a.a.a.*, not served): the updater that runs checks.
package a.a.a;

import android.app.Activity;
import android.content.pm.PackageManager;

public class c_2 {

    private final Activity activity;

    public c_2(Activity activity) {
        this.activity = activity;
    }

    /** Starts a check of source off the main thread; the listener hears the outcome on the main thread. */
    public e_2 a(b_2 source, a.a.a.a.a_2 listener) {
        String installed;
        try {
            installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            installed = null;
        }
        e_2 task = new e_2(source, listener, installed);
        new Thread(task, "update-check").start();
        return task;
    }
}
