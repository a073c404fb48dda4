/*
 * Home screen that lists storage devices in a grid. Tapping a device, or the internal storage or
 * SD card drawer entry, starts MainActivity browsing that root through openFolder. It also shows
 * RAM and battery readouts, an app promo grid gated by remote and user settings, an optional ad
 * banner, a delayed PIN setup prompt, scheduled dialogs from DialogHelper and an update check. The
 * device list is reloaded on creation, on every resume and from the refresh menu item, and each
 * reload also updates the memory and battery views. The ad view's pause, resume and destroy calls
 * follow the activity lifecycle.
 */
package com.symerel.explorez.v1.view;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.symerel.explorez.v1.Constants;
import com.symerel.explorez.v1.MainActivity;
import com.symerel.explorez.v1.R;
import com.symerel.explorez.v1.StorageUtils;
import com.symerel.explorez.v1.c.MenuEntry;
import com.symerel.explorez.v1.adapter.PromoAdapter;
import com.symerel.explorez.v1.adapter.StorageAdapter;
import com.symerel.explorez.v1.model.StorageDevice;
import com.symerel.explorez.v1.model.StorageRegistry;
import com.symerel.explorez.v1.model.pojo.AppPromo;
import com.symerel.explorez.v1.task.remote.PromoTask;
import com.symerel.explorez.v1.task.remote.SettingsTask;
import com.symerel.explorez.v1.settings.AppSettings;
import com.symerel.explorez.v1.archive.FileOperations;
import com.symerel.explorez.v1.archive.Permissions;
import com.symerel.explorez.v1.archive.TooltipFlags;
import com.symerel.explorez.v1.util.FileUtils;
import com.symerel.explorez.v1.util.UiUtils;
import com.symerel.explorez.v1.support.UpdateChecker;
import com.symerel.explorez.v1.util.system.IntentUtils;
import com.symerel.explorez.v1.util.system.MemoryInfo;
import com.symerel.explorez.v1.view.dialog.DialogHelper;
import com.symerel.explorez.v1.view.dialog.SnackbarHelper;

import java.io.File;
import java.util.List;

public class StorageActivity extends BaseActivity implements AdapterView.OnItemClickListener{
    private final String TAG = StorageActivity.class.getSimpleName();
    private GridView storageDevicesGrid, appPromoGrid;
    private LinearLayout appPromoLayout;
    private TextView batteryInfoView;
    private TextView closeAppPromoView;
    private AdView adView;
    private it.sephiroth.android.library.tooltip.b_2.f tooltip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The remote settings task starts on the thread pool before super.onCreate and is not
        // awaited; nothing here uses its result.
        new SettingsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        new MemoryInfo();
        // The permission request is made before super.onCreate; the user's answer arrives later in
        // onRequestPermissionsResult.
        Permissions.requestStoragePermission(this);

        super.onCreate(savedInstanceState);

        // This goes through BaseActivity's override, so the drawer and navigationView exist before
        // updateNavigationTitles runs.
        setContentView(R.layout.activity_storage);
        this.fab = (FloatingActionButton) findViewById(R.id.fab);
        // fab is set here, before onResume, so BaseActivity can pass it to SnackbarHelper.
        fab.setVisibility(View.INVISIBLE);

        updateNavigationTitles();

        batteryInfoView = findViewById(R.id.tv_battery_info);
        batteryInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This guard keeps a second tooltip from being built while one is still showing.
                if (tooltip != null && tooltip.isShown()) {
                    // already showing tooltip...
                    return;
                }

                // A new tooltip object is built on each tap and stored in the field, which the
                // guard above checks on later taps.
                tooltip = it.sephiroth.android.library.tooltip.b_2.a(StorageActivity.this,
                        new it.sephiroth.android.library.tooltip.b_2.b_3(
                                101)
                                .b(getResources().getDisplayMetrics().widthPixels/2)
                                .a(v, it.sephiroth.android.library.tooltip.b_2.e.LEFT)
                                .a(it.sephiroth.android.library.tooltip.b_2.d.f, 30000L)
                                .a(getString(R.string.IDS_0264))
                                .a(false)
                                .a(200L)
                                .b(50L)
                                .a(R.style.ToolTipLayoutCustomStyle)
                                .a());
                // The battery usage screen opens on every tap, whether or not the tooltip is
                // shown.
                IntentUtils.startAction(Intent.ACTION_POWER_USAGE_SUMMARY);

                // The tooltip is shown only while the battery tip flag is unset. Setting it right
                // after means later taps only open settings.
                if (!TooltipFlags.isBatteryTipShown()) {
                    tooltip.a();
                    TooltipFlags.setBatteryTipShown(true);
                }
            }
        });

        storageDevicesGrid = (GridView) findViewById(R.id.gridview_storage_devices);
        storageDevicesGrid.setOnItemClickListener(this);
        // Devices load now, and onResume loads them again when the activity first comes to the
        // foreground.
        loadStorageDevices(true);


        appPromoLayout = (LinearLayout) findViewById(R.id.ll_app_promo);
        appPromoGrid = (GridView) findViewById(R.id.gv_ap_promo);
        // loadAppPromo may return early, but the close button listener below is attached either
        // way.
        loadAppPromo();
        closeAppPromoView = findViewById(R.id.iv_close_app_promo);
        closeAppPromoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appPromoLayout.setVisibility(View.GONE);
                // The close choice is stored in settings as well as applied to the current layout.
                AppSettings.getInstance().setAppPromoVisible(false);
            }
        });

        // load ads if applicable...
        if (AppSettings.getInstance().isRemoveAdsEnabled()) {
            // adView is assigned only here, so the lifecycle methods below check it for null.
            adView = findViewById(R.id.ad_view);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        // show PIN setup if due...
        if (!AppSettings.getInstance().isPinSetupAcked()) {
            // After 7000 ms a snackbar offers PIN setup. The flag is set whether the user taps the
            // action or the snackbar is dismissed, so later launches skip the prompt once either
            // happens.
            UiUtils.postOnMainDelayed(this, new Runnable() {
                @Override
                public void run() {
                    SnackbarHelper.showSnackbarWithCallback(getString(R.string.IDS_0263),
                            new MenuEntry(getString(R.string.IDS_0265), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new SetupPinDialog(StorageActivity.this).show();
                                    AppSettings.getInstance().setPinSetupAcked(true);
                                }
                            }), new Snackbar.Callback(){
                                @Override
                                public void onDismissed(Snackbar snackbar, int event) {
                                    super.onDismissed(snackbar, event);
                                    AppSettings.getInstance().setPinSetupAcked(true);
                                }
                            });
                }
            }, 7000);
        }

        DialogHelper.scheduleSecretQuestionPrompt(this);
        DialogHelper.schedulePinResetNotice(this);

        // check for software update...
        new UpdateChecker(this).checkForUpdate();
    }

    @Override
    protected void onResume() {
        // super.onResume records this as the current activity and passes fab to SnackbarHelper.
        super.onResume();

        // update list of storage devices...
        loadStorageDevices(true);

        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onPause() {
        // The ad is paused before super.onPause and destroyed before super.onDestroy, while the
        // view is still attached.
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }

    /**
     * Three gates must pass before any request is made: the grid exists, remote settings allow
     * promos and the user setting allows them. The layout is shown only when the callback gets a
     * non-null list, so a null result leaves it hidden; an empty list still shows it with no
     * items.
     */
    private void loadAppPromo() {
        if (appPromoGrid == null) {
           return;
        }

        if (!AppSettings.getInstance().isPromoEnabled()) {
            // check remote settings...
            return;
        }

        if (!AppSettings.getInstance().isAppPromoEnabled()) {
            // check user settings...
            return;
        }

        PromoTask.PromoCallback callback = new PromoTask.PromoCallback(){
            @Override
            public void onPromosLoaded(List<AppPromo> promoList) {

                if (promoList != null) {
                    // show layout...
                    appPromoLayout.setVisibility(View.VISIBLE);

                    PromoAdapter promoAdapter = new PromoAdapter(
                            StorageActivity.this, promoList);

                    appPromoGrid.setAdapter(promoAdapter);
                }
            }
        };

        new PromoTask(callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // The click listener is attached right after the task starts. It reads items from whatever
        // adapter the grid holds when the click happens.
        appPromoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                AppPromo clickedPromo = (AppPromo) parent.getAdapter().getItem(position);
                if (clickedPromo != null) {

                    String packageId = clickedPromo.packageId;

                    // The promo's packageId is passed directly to openLink.
                    IntentUtils.openLink(StorageActivity.this, packageId);
                }
            }
        });
    }

    /**
     * The adapter is built from the registry before the temp directories are cleared when refresh
     * is true. Every call also updates the memory and battery views.
     */
    private void loadStorageDevices(boolean refresh) {
        StorageAdapter storageAdapter = new StorageAdapter(this,
                StorageRegistry.loadDevices(refresh));

        if (refresh) {
            // clear temp directories...
            StorageRegistry.clearTempDirs();
        }

        storageDevicesGrid.setAdapter(storageAdapter);

        showMemoryInfo();

        updateBatteryInfo(batteryInfoView);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked. An empty grantResults array, as when the request is
        // interrupted, is handled as a denial and shows the toast.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v(TAG, "Permission: " + permissions[0] + " is " + grantResults[0]);

        } else {
            Log.v(TAG,"Permission denied by user");

            Toast.makeText(this, R.string.IDS_0201, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read from the grid's own adapter, which is the same adapter that parent
        // holds.
        StorageDevice clickedDevice = (StorageDevice) storageDevicesGrid.getAdapter().getItem(position);
        openFolder(clickedDevice.getRoot().getAbsolutePath());
    }

    @Override
    public void onBackPressed() {
        // handleBackPress's return value is ignored, and super only closes the drawer. Leaving
        // this screen therefore happens only through handleBackPress: the first press shows the
        // toast, and a second press within 3 s finishes the activity.
        handleBackPress();
        super.onBackPressed();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        final int id = item.getItemId();

        // Storage entries open a folder first. The SD card is opened only if it exists, and then
        // super handles the shared entries and closes the drawer.
        switch (id) {
            case R.id.nav_istorage:
                openFolder(StorageUtils.getExternalStorage().getAbsolutePath());
                break;

            case R.id.nav_sdcard:
                File otherStorage = StorageUtils.getOtherStorage();
                if (FileUtils.fileExists(otherStorage)) {
                    openFolder(otherStorage.getAbsolutePath());
                }
                break;
        }

        return super.onNavigationItemSelected(item);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.options_menu_storage_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_refresh:
                loadStorageDevices(true);
                SnackbarHelper.showSnackbar(getString(R.string.IDS_0260));
                return true;

            case R.id.menu_settings:
                Intent intent = new Intent(this, SettingsActivityLegacy.class);
                startActivity(intent);
                return true;

            case R.id.menu_online_help:
                IntentUtils.openLink(this, "http://apps.vendor.example/shreddit/android/help/en/Shreddit-User-Guide.pdf");
                return true;
        }

        // Unlisted items are passed to super, but the method returns true whatever super reports.
        super.onOptionsItemSelected(item);
        return true;
    }

    @Override
    protected void refreshContent() {

    }

    @Override
    public boolean updateNavigationTitles() {
        super.updateNavigationTitles();

        return true;
    }

    /**
     * The path travels as an extra under the browse-device action, so MainActivity opens at that
     * folder rather than at its default.
     */
    public void openFolder(String initialFolder) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(Constants.ExtraKeys.extraSelectedDevice, initialFolder);
        intent.setAction(Constants.Actions.actionBrowseDevice);
        startActivity(intent);
    }

    private void showMemoryInfo() {
        MemoryInfo mem = new MemoryInfo();
        long freeMem = mem.getFreeMemory();
        long totalMem = mem.getTotalMemory();

        TextView memInfoView = findViewById(R.id.tv_mem_info);
        memInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.startAction(Settings.ACTION_APPLICATION_SETTINGS);
            }
        });
        // The label puts free memory first and total memory second; the bar below shows free
        // memory as a percentage of total.
        String memInfo = String.format(" RAM %1$s/%2$s", FileUtils.formatSize(freeMem), FileUtils.formatSize(totalMem));
        memInfoView.setText(memInfo);
        memInfoView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_memory, 0, 0, 0);
        memInfoView.setTextColor(Color.WHITE);

        ProgressBar memInfoPB = findViewById(R.id.pb_mem_info_background);
        memInfoPB.setProgress(UiUtils.getPercent(freeMem, totalMem));
    }

    private void updateBatteryInfo(TextView batteryInfoView) {
        // A negative reading hides the view. Readings of 25 or more show green, 11 to 24 show a
        // warning color, and 0 to 10 show an error color. Example: 10 gives the low icon, while 11
        // gives the moderate icon.
        int percent = FileOperations.getBatteryPercentage();

        if (percent < 0) {
            batteryInfoView.setVisibility(View.GONE);
            return;
        }

        batteryInfoView.setText("  " + percent + "%");

        if (percent >= 25) {
            batteryInfoView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_battery_full, 0, 0, 0);
            batteryInfoView.setTextColor(ContextCompat.getColor(this, R.color.genericGreen));

        } else if (percent > 10 && percent < 25) {
            batteryInfoView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_battery_mod, 0, 0, 0);
            batteryInfoView.setTextColor(ContextCompat.getColor(this, R.color.genericTextWarning));

        } else {
            batteryInfoView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_battery_low, 0, 0, 0);
            batteryInfoView.setTextColor(ContextCompat.getColor(this, R.color.genericTextError));
        }
    }
}
