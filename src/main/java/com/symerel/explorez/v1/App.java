/*
 * Keeps process-wide static state: the application context captured in onCreate, the activity
 * registered through setCurrentActivity, the intent kept for picker results and a cached
 * battery-status intent. The static getters that read the context work only after onCreate has
 * assigned it.
 */
package com.symerel.explorez.v1;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.StrictMode;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.symerel.explorez.v1.model.StorageRegistry;
import com.symerel.explorez.v1.archive.DeviceUtils;
import com.symerel.explorez.v1.settings.AppSettings;
import com.symerel.explorez.v1.support.LocaleHelper;

public class App extends Application
{

	private static final String TAG = App.class.getSimpleName();

	private static Context appContext;

	private static Activity currentActivity;



	private static Intent launchIntent;

	private static Intent batteryStatus;

	public static Context getAppContext()
	{
		return App.appContext;
	}

	public static Activity getCurrentActivity()
	{
		return currentActivity;
	}

	/**
	 * Finishes the given activity and then starts the intent of whichever activity was last
	 * registered with setCurrentActivity, which need not be the one passed in. If either step
	 * throws, the error is logged and false is returned.
	 */
	public static boolean restartActivity(Activity activity)
	{
		try {
			activity.finish();
			activity.startActivity(getCurrentActivity().getIntent());
			return true;
		} catch (Exception e) {
			Log.e(TAG, " > restartActivity(Activity) > e", e);
			return false;
		}
	}

    public static void setCurrentActivity(Activity currentActivity)
    {
        App.currentActivity = currentActivity;
    }

    public static Resources getAppResources()
    {
		return getAppContext().getResources();
	}


	public static Intent getLaunchIntent()
    {
		return launchIntent;
	}

    public static void setLaunchIntent(Intent intent)
    {
		App.launchIntent = intent;
	}

	public static Intent getBatteryStatus() {
		// Registering a null receiver for the battery-changed action returns the last sticky
		// broadcast without subscribing. The first non-null result is cached and returned on every
		// later call.
		if (batteryStatus == null) {
			batteryStatus = appContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		}
		return batteryStatus;
	}

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Assigned before the other startup steps because getAppResources, getBatteryStatus and
        // the wipe-method labels all read this field.
        App.appContext = getApplicationContext();

		enableStrictMode();
        
        MobileAds.initialize(appContext, "ca-app-pub-0000000000000000~0000000000");

		AppSettings.init(appContext);


		StorageRegistry.loadDevices(true);
        LocaleHelper.applyLocale();

        Log.d(App.TAG, "onCreate() > App Created Successfully");
    }

	// Replaces the VM policy with an empty one when required
	private void enableStrictMode() {
		if (DeviceUtils.needsRelaxedVmPolicy()) {
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		}
	}

}
