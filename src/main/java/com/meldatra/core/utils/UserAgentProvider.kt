/*
 * Builds the User-Agent string in the form product/version (Android release; maker model) and adds
 * it to OkHttp requests. initialize caches a string that includes the host app version; until it
 * runs, each read of userAgent rebuilds a version-less string. The interceptor reads userAgent on
 * every request that has no User-Agent of its own.
 */
package com.meldatra.core.utils

import android.content.Context
import android.os.Build
import okhttp3.Interceptor
import timber.log.Timber

object UserAgentProvider {

    /**
     * Volatile makes the value written by initialize visible to threads that run the interceptor.
     */
    @Volatile
    private var cachedUserAgent: String? = null

    val userAgent: String
        get() = cachedUserAgent ?: buildPlatformUserAgent()

    val userAgentInterceptor: Interceptor = Interceptor { chain ->
        val request = chain.request()
        // A User-Agent set by the caller is sent unchanged.
        if (request.header("User-Agent") != null) {
            chain.proceed(request)
        } else {
            chain.proceed(
                request.newBuilder()
                    .header("User-Agent", userAgent)
                    .build()
            )
        }
    }

    fun initialize(context: Context) {
        val hostAppVersion = try {
            // Any lookup failure is logged and treated as no version, which drops the "/version"
            // part.
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (error: Exception) {
            Timber.w(error, "Host app version unavailable for User-Agent")
            null
        }
        cachedUserAgent = buildPlatformUserAgent(hostAppVersion)
    }

    private fun buildPlatformUserAgent(
        hostAppVersion: String? = null,
    ): String = buildUserAgent(
        product = "YanChat",
        hostAppVersion = hostAppVersion,
        androidRelease = runCatching { Build.VERSION.RELEASE }.getOrNull(),
        manufacturer = runCatching { Build.MANUFACTURER }.getOrNull(),
        model = runCatching { Build.MODEL }.getOrNull(),
    )

    internal fun buildUserAgent(
        product: String,
        hostAppVersion: String?,
        androidRelease: String?,
        manufacturer: String?,
        model: String?,
    ): String {
        // Product falls back to "App" if empty or holding anything but ASCII letters, digits, '.',
        // '_' or '-'.
        val safeProduct = product.takeIf { it.isNotEmpty() && it.all(::isTokenChar) } ?: "App"
        // Versions may also contain '+', but a version with a space, such as "2.1 beta", is
        // dropped whole.
        val safeVersion = hostAppVersion
            ?.trim()
            ?.takeIf { it.isNotEmpty() && it.all(::isProductChar) }

        val patchVersion = sanitizeToken(androidRelease)
        val safeManufacturer = sanitizeToken(manufacturer)
        val safeModel = sanitizeToken(model)
        // Maker "Acme" and model "X1" give "Acme X1"; a model equal to the maker ignoring case is
        // shown once.
        val deviceModel = when {
            safeManufacturer.isEmpty() -> safeModel
            safeModel.isEmpty() -> safeManufacturer
            safeModel.equals(safeManufacturer, ignoreCase = true) -> safeModel
            else -> "$safeManufacturer $safeModel"
        }
        val platformDescriptor = buildString {
            append("Android")
            if (patchVersion.isNotEmpty()) {
                append(' ')
                append(patchVersion)
            }
            if (deviceModel.isNotEmpty()) {
                append("; ")
                append(deviceModel)
            }
        }

        // With every part present the result looks like "App/1.0 (Android 14; Acme X1)"; with
        // nothing it is "App (Android)".
        return "$safeProduct${safeVersion.orEmpty().let { version -> if (version.isEmpty()) "" else "/$version" }} ($platformDescriptor)"
    }

    // Keeps printable ASCII without header delimiters and collapses repeated spaces
    private fun sanitizeToken(value: String?): String = value.orEmpty()
        .filter { character -> character.code in 0x20..0x7e && character !in "();\\" }
        .split(' ')
        .filter { segment -> segment.isNotEmpty() }
        .joinToString(separator = " ")

    private fun isTokenChar(character: Char): Boolean =
        character in 'a'..'z' ||
            character in 'A'..'Z' ||
            character in '0'..'9' ||
            character == '.' ||
            character == '_' ||
            character == '-'

    private fun isProductChar(character: Char): Boolean =
        isTokenChar(character) || character == '+'
}
