/*
 * Collects app version, SDK version, device model, OS release and network type into a
 * RemoteDiagnosticEnvironment. Each lookup catches its own failure, so read returns empty strings
 * or "unknown" instead of throwing.
 */
package com.meldatra.openim.bridge

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.meldatra.openim.mapper.RemoteDiagnosticEnvironment
import open_im_sdk.Open_im_sdk

object RemoteDiagnosticEnvironmentReader {
    fun read(context: Context): RemoteDiagnosticEnvironment =
        RemoteDiagnosticEnvironment(
            appVersion = appVersion(context).orEmpty(),
            sdkVersion = sdkVersion().orEmpty(),
            deviceModel = Build.MODEL.orEmpty(),
            osVersion = Build.VERSION.RELEASE.orEmpty(),
            networkType = networkType(context)
        )

    /**
     * Any exception here, such as the package not being found, yields null and then an empty
     * string.
     */
    private fun appVersion(context: Context): String? =
        runCatching {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        }.getOrNull()

    private fun sdkVersion(): String? =
        runCatching { Open_im_sdk.getSdkVersion() }.getOrNull()

    private fun networkType(context: Context): String =
        runCatching {
            val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // The return@runCatching exits the lambda only, so "none" is a normal result and
            // getOrDefault does not replace it.
            val network = connectivity.activeNetwork ?: return@runCatching "none"
            val capabilities = connectivity.getNetworkCapabilities(network) ?: return@runCatching "none"
            // The transports are tested in order, so a network that has both Wi-Fi and cellular is
            // reported as "wifi".
            when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
                else -> "unknown"
            }
        }.getOrDefault("unknown")
}
