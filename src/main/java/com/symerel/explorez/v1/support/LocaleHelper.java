/*
 * Reads the UI language from AppSettings and writes it into the application Resources
 * configuration, so that later resource lookups resolve for that language. The def setting takes
 * the device's default locale language instead of the enum's own name.
 */
package com.symerel.explorez.v1.support;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import com.symerel.explorez.v1.App;
import com.symerel.explorez.v1.AppEnums;
import com.symerel.explorez.v1.settings.AppSettings;

import java.util.Locale;

public class LocaleHelper {

    private static final String TAG = LocaleHelper.class.getSimpleName();

    public static void applyLocale() {

        AppEnums.Language language = AppSettings.getInstance().getUiLanguage();
        String strLang = language.toString();

        // For def, the enum's name is replaced by the device locale's language code, for example
        // "de".
        if (language == AppEnums.Language.def) {
            strLang = Locale.getDefault().getLanguage();
            Log.d(TAG, " > applyLocale() > lang = " + strLang);
        }

        Locale locale = new Locale(strLang);
        Resources res = App.getAppResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        // conf is the object returned by getConfiguration, changed in place and then handed back
        // together with the current display metrics so that the new locale takes effect.
        res.updateConfiguration(conf, dm);
    }

}
