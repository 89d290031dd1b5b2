/*
 * Applies a Locale to resources by editing the current Configuration and pushing it back with
 * updateConfiguration, and reads the saved language and country through CacheUtils.
 */
package com.meldatra.core.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public abstract class LocaleUtils {
    /**
     * Any exception during the update is swallowed and reported as false.
     */
    public static boolean applyLocaleToApplication(Application application, Locale locale) {
        try {
            Configuration configuration = application.getResources().getConfiguration();
            configuration.setLocale(locale);
            application.getResources().updateConfiguration(configuration, application.getResources().getDisplayMetrics());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Unlike the application variant, this method lets exceptions propagate to the caller, so
     * whenever it returns, the result is true.
     */
    public static boolean applyLocaleToContext(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        return true;
    }

    public static Locale getCurrentLocale(Context context) {
        String string = CacheUtils.getString("language_language");
        String string2 = CacheUtils.getString("language_country");
        // A saved en and GB give new Locale("en", "GB"); if either part is null or empty, the
        // device default locale is returned.
        return (string == null || string.isEmpty() || string2 == null || string2.isEmpty()) ? Locale.getDefault() : new Locale(string, string2);
    }
}
