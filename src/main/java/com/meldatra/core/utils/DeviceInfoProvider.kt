package com.meldatra.core.utils

import android.content.Context
import android.os.Build
import androidx.core.content.pm.PackageInfoCompat
import timber.log.Timber

/**
 * Returns a [ClientMetadata] snapshot built from `Build.*` and `PackageInfo`.
 *
 * The app version is null if the package info is unavailable.
 */
class DeviceInfoProvider(private val context: Context) : Supplier {

    /** Returns the host app version text, or null if it cannot be read. */
    private fun getAppVersion(): String? = try {
        val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        // Any failure, including the package not being found, is caught below and yields null
        // rather than an exception.
        DisplayTextFormatter.instance.formatNameWithId(pInfo.versionName, PackageInfoCompat.getLongVersionCode(pInfo))
    } catch (e: Exception) {
        Timber.w(e, "Host app version metadata unavailable")
        null
    }

    /**
     * Builds a new snapshot on every call. The package manager is queried each time, and only
     * appVersion can be null.
     */
    override fun get(): ClientMetadata = ClientMetadata(
        deviceInfo = DisplayTextFormatter.instance.joinNonEmpty(Build.MANUFACTURER, Build.MODEL),
        appVersion = getAppVersion(),
        osVersion = DisplayTextFormatter.instance.formatAndroidVersion(Build.VERSION.RELEASE, Build.VERSION.SDK_INT),
    )
}
