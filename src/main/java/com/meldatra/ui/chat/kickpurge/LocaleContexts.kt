package com.meldatra.ui.chat.kickpurge

import android.content.Context
import android.content.res.Configuration
import com.meldatra.core.utils.LocaleUtils
import timber.log.Timber

/**
 * Returns a Context carrying the app's own chosen language, so a notice is worded in it
 * even when the system language differs.
 *
 * If the localized context cannot be built, [base] is returned.
 */
fun appLanguageContext(base: Context): Context {
    return try {
        // Copies the configuration so the base resources' own configuration is left unchanged.
        val config = Configuration(base.resources.configuration)
        config.setLocale(LocaleUtils.getCurrentLocale(base))
        base.createConfigurationContext(config)
    } catch (t: Throwable) {
        Timber.w(t, "KickPurgeToastSink: app language context unavailable, using the application context")
        base
    }
}
