/*
 * Reads and writes the app's user settings and acknowledgement flags, each as one key in the
 * default shared preferences of the Context passed at construction. Each getter supplies its own
 * default for a key that was never written. Each setter writes through an editor and commit,
 * returning commit's success where the signature allows. A process-wide instance is created by
 * init and handed out by getInstance, which returns null until init has run; a later init replaces
 * it.
 */
package com.symerel.explorez.v1.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;

import com.symerel.explorez.v1.App;
import com.symerel.explorez.v1.AppEnums;
import com.symerel.explorez.v1.R;
import com.symerel.explorez.v1.archive.AppVersionInfo;
import com.symerel.explorez.v1.model.pojo.StringMap;
import com.symerel.explorez.v1.util.SettingsProvider;

import java.io.File;
import java.util.Locale;

/**
 * Application settings wrapper providing easy access to application settings.
 *
 */
public final class AppSettings implements SettingsProvider {

    /**
     * Static, so the shared instance and the Context it holds stay reachable for as long as the
     * class is loaded.
     */
    private static AppSettings instance;

    /**
     * Each prefix is joined with a version code to form a per-version key. A new version code
     * therefore starts with no stored key, and its flag reads false until it is marked.
     */
    private String eulaPrefix = "eula_";
    private String whatsNewPrefix = "whatsnew_";
    private Context context;

    /**
     * Instances built directly, outside init, still share the same default preferences file as the
     * shared instance for the same package.
     */
    public AppSettings(final Context context) {
        this.context = context;
    }

    public static void init(final Context context) {
        instance = new AppSettings(context);
    }

    public static AppSettings getInstance() {
        return instance;
    }

    /**
     * Display directories first (has nothing to do with sort order).
     *
     * @return directories first.
     */
    public boolean isShowDirsFirst() {
        return (PreferenceManager.getDefaultSharedPreferences(context)).getBoolean("showDirsFirst", true);
    }

    /**
     * Show hidden entries. Hidden files have a leading dot.
     *
     * @return show hidden entries.
     */
    public boolean isShowHiddenFiles() {
        // Off until the user enables it, unlike the two navigation flags beside it, which default
        // to true.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("showHiddenEntries", false);
    }

    /**
     * Use back button to navigate back.
     *
     * @return true if back button must be used for navigation back.
     */
    public boolean isUpNavigationOnBack() {
        return (PreferenceManager.getDefaultSharedPreferences(context)).getBoolean("useBackButton", true);
    }

    /**
     * Returns the field to sort the list by.
     *
     * @return Sort field
     */
    public AppEnums.SortField getSortField() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String def = AppEnums.SortField.MTIME.toString();
        // The default is the enum's own string, so both an absent key and a stored value go
        // through the same fromString parse.
        return AppEnums.SortField.fromString(prefs.getString("sort.field", def));
    }

    public AppEnums.WipeMethod getShredAlgorithm() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String def = AppEnums.WipeMethod.ZERO_FILLER.toString();
        // Same pattern as the sort field: an absent key yields ZERO_FILLER through fromString.
        return AppEnums.WipeMethod.fromString(prefs.getString("shred.algo", def));
    }

    public int getNumberOfPasses() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The count is stored as a string and parsed here; an absent key gives 1, and stored text
        // that is not a decimal integer makes parseInt throw NumberFormatException.
        return Integer.parseInt(
                prefs.getString("number_of_passes", "1"));
    }

    /**
     * Returns the sorting order direction
     *
     * @return Sort order
     */
    public AppEnums.SortOrder getSortDirection() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String def = AppEnums.SortOrder.DESCENDING.toString();
        return AppEnums.SortOrder.fromString(prefs.getString("sort.dir", def));
    }

    public AppEnums.Language getUiLanguage() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String def = AppEnums.Language.def.toString();
        return AppEnums.Language.fromString(prefs.getString("ui.lang", def));
    }

    public String getUiLanguageCode() {
        AppEnums.Language result = getUiLanguage();
        // The def entry means follow the device: it resolves to the current default locale's
        // language, for example "en" on an English device. Any other entry returns its own
        // toString.
        return (result == AppEnums.Language.def ? Locale.getDefault().getLanguage() : result.toString());
    }

    public boolean isUpdateConfigAcked() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean def = false;
        return prefs.getBoolean("app.config.update.ack", def);
    }

    public void setUpdateConfigAcked(boolean ack) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("app.config.update.ack", ack);
        // commit writes to storage synchronously on the calling thread. Its result is dropped by
        // the void setters in this class.
        editor.commit();
    }

    public boolean isPromptAcked() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Unlike most flags here, this one defaults to true, so the prompt counts as acknowledged
        // until false is written.
        return prefs.getBoolean("app.promp.ack", true);
    }

    public void setPromptAcked(boolean ack) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("app.promp.ack", ack);
        editor.commit();
    }

    public boolean isPinConfigDirty() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("app.config.pin.dirty", false);
    }

    public void setPinConfigDirty(boolean dirty) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("app.config.pin.dirty", dirty);
        editor.commit();
    }

    /**
     * Both keys go into one editor and a single commit, so the pair is stored together. A null
     * order or field throws NullPointerException before commit, and nothing is written.
     */
    public boolean setSortPreferences(AppEnums.SortField field, AppEnums.SortOrder order) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("sort.dir", order.toString());
        editor.putString("sort.field", field.toString());
        return editor.commit();
    }

    public int getThemeResId() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String def = AppEnums.Theme.LIGHT.toString();
        final String theme = prefs.getString("view.theme", def);
        // Any stored theme for which fromString does not return LIGHT selects the dark style.
        if (AppEnums.Theme.fromString(theme) == AppEnums.Theme.LIGHT) {
            return R.style.AppTheme_Light;
        }
        return R.style.AppTheme_Dark;
    }

    /**
     * Uses the same key and test as getThemeResId, mapped to the dialog styles. The two methods
     * must stay in step so that dialogs match the activity theme.
     */
    public int getDialogTheme() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String def = AppEnums.Theme.LIGHT.toString();
        final String theme = prefs.getString("view.theme", def);
        if (AppEnums.Theme.fromString(theme) == AppEnums.Theme.LIGHT) {
            return R.style.AppTheme_Light_Dialog;
        }
        return R.style.AppTheme_Dark_Dialog;
    }

    public File getHomeDir() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to the filesystem root; the path is not checked for existence or readability
        // here.
        final String home = prefs.getString("homeDir", "/");
        return new File(home);
    }

    public boolean isShowSysFiles() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("showSysFiles", false);
    }

    public boolean isFocusOnParent() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("focusOnParent", true);
    }

    public boolean isSecureDeletedMode() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("secureDeletedMode", false);
    }

    public boolean isDefaultPinUsage() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("default.pin.usage", true);
    }

    public boolean isShowChecksumInProperties() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("showChecksumInProperties", false);
    }

    public boolean isLongClickEnabled() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("useLongClickMenu", true);
    }

    public boolean markWhatsNewSeen() {
        // The key is the prefix plus the current version code, for example whatsnew_42 for version
        // code 42. This class only writes the marker and never reads it back.
        String prefKey = whatsNewPrefix + AppVersionInfo.getVersionCode();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(prefKey, true);
        return editor.commit();
    }

    public boolean isEulaAccepted() {
        PackageInfo info = AppVersionInfo.getPackageInfo(context);
        // Acceptance is tied to the installed version code, so a build with a new code reads false
        // again until markEulaAccepted runs for it.
        String prefKey = eulaPrefix + info.versionCode;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        final boolean accepted = prefs.getBoolean(prefKey, false);
        return accepted;
    }

    public boolean markEulaAccepted() {
        PackageInfo info = AppVersionInfo.getPackageInfo(context);
        // Must build exactly the same key as isEulaAccepted, or acceptance would never be seen.
        String prefKey = eulaPrefix + info.versionCode;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(prefKey, true);
        return editor.commit();
    }


    public int getSecurityQuery() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Stores an index into a string-array resource rather than the question text; 0 when never
        // set.
        return prefs.getInt("app.sec.query", 0);
    }

    public String getSecurityQuestion(final int queriesResId) {
        final int queryIndex = getSecurityQuery();
        // Resolved through App's context rather than this instance's. A stored index at or past
        // the array's length throws ArrayIndexOutOfBoundsException, for example index 5 with a
        // four-entry array.
        final String[] queries = App.getAppContext().getResources().getStringArray(queriesResId);
        return queries[queryIndex];
    }

    /**
     * Returns commit's result boxed as a Boolean.
     */
    public Boolean setSecurityQuery(int queryIndex) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("app.sec.query", queryIndex);
        return editor.commit();
    }

    public String getSecurityAnswer() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("app.sec.answer", "");
    }

    public Boolean setSecurityAnswer(final String answer) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("app.sec.answer", answer);
        return editor.commit();
    }

    public String getEmail() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("app.email", "");
    }

    public Boolean setEmail(final String value) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("app.email", value);
        return editor.commit();
    }

    public String getPin() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("app.pin", "");
    }

    public boolean setPin(final String pin) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("app.pin", pin);
        return editor.commit();
    }

    public boolean isPinSetupAcked() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("pinsetup.ack", false);
    }

    public boolean setPinSetupAcked(boolean value) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("pinsetup.ack", value);
        return editor.commit();
    }

    public boolean isRatingRequested() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean def = false;
        return prefs.getBoolean("rating.requested", def);
    }

    public void setRatingRequested(boolean value) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("rating.requested", value);
        editor.commit();
    }

    public boolean isShredderRecommended() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("shredder.recommended", false);
    }

    public void setShredderRecommended(boolean value) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("shredder.recommended", value);
        editor.commit();
    }

    /**
     * Every entry is written as a string in one commit, so either all of them are saved or commit
     * reports failure. A null map returns false without touching preferences.
     */
    public boolean savePreferences(final StringMap values) {
        if (values == null)
            return false;

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        for (final String key : values.keySet()) {
            // Values land as strings, matching getters that read strings such as isPromoEnabled.
            // Reading such a key with getBoolean or getInt would throw ClassCastException.
            editor.putString(key, values.get(key));
        }
        return editor.commit();
    }

    public boolean isPromoEnabled() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String def = "true";
        final String enabled = prefs.getString("app.promo.enabled", def);
        // parseBoolean yields true only for "true", ignoring case. Any other stored text,
        // including a malformed value, turns the feature off.
        return Boolean.parseBoolean(enabled);
    }

    public boolean isRemoveAdsEnabled() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String def = "true";
        final String enabled = prefs.getString("rem.ads.enabled", def);
        return Boolean.parseBoolean(enabled);
    }

    public boolean isRemoveAdsProgEnabled() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Unlike the two string flags above, this one defaults to "false", so it stays off until a
        // value is saved.
        final String def = "false";
        final String enabled = prefs.getString("rem.ads.enabled.prog", def);
        return Boolean.parseBoolean(enabled);
    }

    public boolean isAppPromoEnabled() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean def = true;
        // A boolean key separate from the string key read by isPromoEnabled; setAppPromoVisible is
        // its setter.
        return prefs.getBoolean("app.promo.visible", def);
    }

    public void setAppPromoVisible(boolean value) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("app.promo.visible", value);
        editor.commit();
    }

    public void recordAboutView() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        // The count is read and incremented before the write. For example, a stored 3 becomes 4,
        // and an absent key becomes 1.
        editor.putInt("about.views", prefs.getInt("about.views", 0) + 1);
        editor.commit();
    }

}
