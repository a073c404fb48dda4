/*
 * Builds the settings screen from a preference XML and attaches behaviour to entries looked up by
 * key. Click listeners open the version dialog, AboutDialog, the PIN setup dialog or a text share
 * chooser, each returning true to mark the click handled. Change listeners restart the activity
 * for theme and language, keep the home directory summary in step, and veto the PIN-usage option
 * while no password exists.
 */
package com.symerel.explorez.v1.view;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import com.symerel.explorez.v1.AboutDialog;
import com.symerel.explorez.v1.App;
import com.symerel.explorez.v1.R;
import com.symerel.explorez.v1.security.CredentialChecks;
import com.symerel.explorez.v1.settings.AppSettings;
import com.symerel.explorez.v1.support.LocaleHelper;
import com.symerel.explorez.v1.view.dialog.DialogHelper;

public class SettingsActivityLegacy extends PreferenceActivity {

    private static String TAG = SettingsActivityLegacy.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme and locale are applied before super.onCreate so the screen is built with them.
        setTheme(AppSettings.getInstance().getThemeResId());
        LocaleHelper.applyLocale();
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preference_headers_legacy);

        findPreference("pref.whatsnew").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                DialogHelper.showVersionDialog(SettingsActivityLegacy.this);
                return true;
            }
        });
        findPreference("pref_opt_eula").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                new AboutDialog(SettingsActivityLegacy.this).show();
                return true;
            }
        });

        findPreference("pref_opt_pin").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                new SetupPinDialog(SettingsActivityLegacy.this).show();
                return true;
            }
        });

        findPreference("pref_opt_share").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Shares a plain-text message and subject through the system chooser rather than a
                // fixed app.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.IDS_0171));
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.IDS_0001));
                startActivity(Intent.createChooser(shareIntent, getString(R.string.IDS_0054)));
                return true;
            }
        });

        findPreference("view.theme").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // This class sets the theme only in onCreate, so a restart is how the new choice
                // takes effect.
                App.restartActivity(SettingsActivityLegacy.this);
                Toast.makeText(SettingsActivityLegacy.this, R.string.IDS_0317, Toast.LENGTH_LONG).show();
                return true;
            }
        });
        findPreference("ui.lang").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The locale is applied before the restart so the recreated screen picks up the
                // new language.
                LocaleHelper.applyLocale();
                App.restartActivity(SettingsActivityLegacy.this);
                Toast.makeText(SettingsActivityLegacy.this, R.string.IDS_0349, Toast.LENGTH_LONG).show();
                return true;
            }
        });
        findPreference("homeDir").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Returning true lets the value be saved, and the summary shows the new value at
                // once without waiting for updateHomeDirSummary.
                preference.setSummary(newValue.toString());
                return true;
            }
        });
        findPreference("default.pin.usage").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Returning false rejects the change, so while no password is set the option keeps
                // its old value and a dialog is shown instead.
                if(!CredentialChecks.hasPassword()) {
                    DialogHelper.showPinRequiredDialog(SettingsActivityLegacy.this);
                    return false;
                }
                return true;
            }
        });
        // Sets the initial home directory summary from AppSettings; the change listener above
        // keeps it current afterwards.
        updateHomeDirSummary();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen with App as the current activity each time it comes to the front.
        App.setCurrentActivity(this);
    }

    private void updateHomeDirSummary() {
        findPreference("homeDir").setSummary(AppSettings.getInstance().getHomeDir().getAbsolutePath());
    }
}
