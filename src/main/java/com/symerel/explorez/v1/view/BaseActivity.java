/*
 * Abstract base activity that places each subclass layout inside a shared drawer layout with a
 * toolbar and navigation drawer. It applies the theme and locale from settings during creation. It
 * listens for preference changes, rebuilding ShredPlan and then calling the subclass's
 * refreshContent. Subclasses must call onCreate, then setContentView, before using the drawer
 * helpers, because mDrawerLayout, navigationView and menu are assigned only in setContentView.
 * Back handling is a two-step exit: the first press shows a toast, and a second press within three
 * seconds finishes the activity. While ConnectivityUtils reports busy, the task is sent to the
 * background instead.
 */
package com.symerel.explorez.v1.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.symerel.explorez.v1.App;
import com.symerel.explorez.v1.R;
import com.symerel.explorez.v1.StorageUtils;
import com.symerel.explorez.v1.task.ConnectivityUtils;
import com.symerel.explorez.v1.settings.AppSettings;
import com.symerel.explorez.v1.e.a.ShredPlan;
import com.symerel.explorez.v1.archive.FileOperations;
import com.symerel.explorez.v1.util.SettingsProvider;
import com.symerel.explorez.v1.util.FileUtils;
import com.symerel.explorez.v1.support.LocaleHelper;
import com.symerel.explorez.v1.util.system.IntentUtils;
import com.symerel.explorez.v1.view.dialog.SnackbarHelper;

import java.io.File;

public abstract class BaseActivity extends AppCompatActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        NavigationView.OnNavigationItemSelectedListener {

    protected NavigationView navigationView;
    protected Menu menu;
    protected FloatingActionButton fab;
    private DrawerLayout mDrawerLayout;
    private SettingsProvider settings;

    private boolean reserved = false;
    /**
     * Set by the first back press and cleared by a delayed task 3000 ms later; while it is true,
     * the next back press finishes the activity.
     */
    private boolean exitPending = false; // confirm exit

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Settings are read before setTheme because the theme has to be applied before any view is
        // inflated in setContentView.
        this.settings = AppSettings.getInstance();

        // set UI theme...
        setTheme(settings.getThemeResId());

        // register for setting changes...
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // This registration is undone in onDestroy; without that, preference changes would keep
        // calling into a destroyed activity.
        preferences.registerOnSharedPreferenceChangeListener(this);

        LocaleHelper.applyLocale();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this activity as the current one each time it comes to the foreground, so the
        // most recently resumed activity wins.
        App.setCurrentActivity(this);

        // Subclasses assign fab after setContentView in their onCreate, so it is already set here.
        // If a subclass never sets it, null is passed on.
        SnackbarHelper.setFloatingButton(fab);
    }

    /**
     * Wraps the given layout in the base layout. This will add the navigation drawer to your
     * content, and wire up the toolbar.
     */
    @Override
    public void setContentView(int layoutResID) {
        // The base layout is inflated without a parent so the drawer becomes the activity's root
        // view, and the subclass layout becomes its child.
        DrawerLayout drawer = (DrawerLayout) getLayoutInflater()
                .inflate(R.layout.activity_base, null);
        FrameLayout container = (FrameLayout) drawer.findViewById(R.id.activity_content);
        // The subclass layout is attached to the activity_content frame, so its views can still be
        // found by id from the activity.
        getLayoutInflater().inflate(layoutResID, container, true);
        super.setContentView(drawer);

        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        // Always add the nav drawer
        mDrawerLayout = findViewById(R.id.activity_container);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle listens to drawer open and close events so the toolbar's drawer icon tracks
        // the drawer state; syncState then sets the icon's starting state.
        mDrawerLayout.setDrawerListener(toggle);

        toggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        menu = navigationView.getMenu();
    }

    /**
     * Performs mandatory operations after changing preference.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // This runs for every key change, whatever the key is; ShredPlan is rebuilt first so
        // refreshContent sees the updated plan.
        ShredPlan.rebuild();
        refreshContent();
    }

    @Override
    protected void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(this);

        super.onDestroy();
    }

    abstract protected void refreshContent();

    @Override
    public void onBackPressed() {
        // Only the drawer is closed here and super is never called, so back does not finish the
        // activity at this level; subclasses decide when to exit.
        closeDrawer();
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        final int id = item.getItemId();

        // Every branch falls through to closeDrawer and returns true, so each item is reported as
        // handled, including ids not listed here.
        if (id == R.id.nav_settings) {
            Intent settingsIntent = new Intent(this, SettingsActivityLegacy.class);
            startActivity(settingsIntent);

        } else if (id == R.id.nav_share) {
            FileOperations.shareText(this, "https://play.google.com/store/apps/details?id=com.symerel.explorez.v1");

        } else if (id == R.id.nav_send) {
            IntentUtils.openLink(this, "http://apps.vendor.example/explorez/android/");

        } else if (id == R.id.nav_rate) {
            RateAppDialog.showWithRandomPrompt(true, this);

        } else if (id == R.id.nav_report_bug) {
            IntentUtils.openLink(this, "https://bitbucket.org/sampleuser/explorez");
        }

        closeDrawer();
        return true;
    }

    /**
     * Depends on setContentView having run; before that, mDrawerLayout is null.
     */
    protected boolean isDrawerOpen() {
        return mDrawerLayout.isDrawerOpen(Gravity.START);
    }

    protected void closeDrawer() {
        if(isDrawerOpen()) {
            mDrawerLayout.closeDrawer(Gravity.START);
        }
    }

    /**
     * Returns true only when the activity is finishing. With the drawer open, it returns false and
     * the caller's normal back handling closes the drawer. While a task is busy, the app moves to
     * the background instead of exiting, so the work keeps running.
     */
    protected boolean handleBackPress() {
        if (isDrawerOpen()) {
            // close drawer
            return false;

        } else if (ConnectivityUtils.isBusy()) {
            moveTaskToBack(true);
            return false;
        }

        if (exitPending) {
            super.onBackPressed();
            this.finish();
            return true;
        } else {
            Toast.makeText(this, getString(R.string.IDS_0019), Toast.LENGTH_SHORT).show();
            exitPending = true;
            // The reset is posted on the main looper, so it runs on the same thread that reads the
            // flag. Example: pressing at 0 s shows the toast; pressing again at 2 s exits;
            // pressing at 4 s shows the toast again.
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 3000);
        }

        return false;
    }

    protected boolean updateNavigationTitles() {
        // Returns false when setContentView has not yet created the navigation view.
        if (navigationView == null) {
            return false;
        }

        Menu menu = navigationView.getMenu();

        long totalSpace = StorageUtils.getExternalStorage().getTotalSpace();
        long freeSpace = StorageUtils.getExternalStorage().getFreeSpace();
        // Used space is total minus free. Example: 64 GB total and 20 GB free gives 44 GB shown
        // against 64 GB.
        long usedSpace = totalSpace - freeSpace;

        MenuItem navMainItem = menu.findItem(R.id.nav_istorage);
        navMainItem.setTitle(getString(R.string.IDS_0229,
                FileUtils.formatSize(usedSpace),
                FileUtils.formatSize(totalSpace)));

        File sdCard = StorageUtils.getOtherStorage();
        // The SD card entry is sized and shown only while getOtherStorage points to an existing
        // file; otherwise it stays hidden.
        if (FileUtils.fileExists(sdCard)) {
            totalSpace = StorageUtils.getOtherStorage().getTotalSpace();
            freeSpace = StorageUtils.getOtherStorage().getFreeSpace();
            usedSpace = totalSpace - freeSpace;

            MenuItem sdcardItem = menu.findItem(R.id.nav_sdcard);
            sdcardItem.setVisible(true);
            sdcardItem.setTitle(getString(R.string.IDS_0230,
                    FileUtils.formatSize(usedSpace),
                    FileUtils.formatSize(totalSpace)));
        } else {
            // Hidden, not removed, so a card inserted later shows it again.
            menu.findItem(R.id.nav_sdcard).setVisible(false);
        }

        // Item clicks reach onNavigationItemSelected through this listener, so subclasses need to
        // call this method after setContentView.
        navigationView.setNavigationItemSelectedListener(this);

        return true;
    }


    /**
     * The getter is synchronized on the activity, and it returns the instance captured in
     * onCreate.
     */
    public synchronized SettingsProvider getSettings() {
        return settings;
    }
}
