package com.meldatra.core.utils

import android.content.Context

/**
 * App-wide helpers.
 */
object Utils {

    /** Applies the language the user chose (or the device default) to [context]'s resources. */
    @JvmStatic
    fun changeLanguage(context: Context) {
        LocaleUtils.applyLocaleToContext(context, LocaleUtils.getCurrentLocale(context))
    }
}
