/*
 * Supplies the device ID for OpenIM requests, reading it from the SDK helper and caching the first
 * non-blank value.
 */
package com.meldatra.openim.bridge

import android.content.Context
import io.openim.android.sdk.utils.DeviceIDProvider
import io.sentry.Sentry
import io.sentry.SentryLevel
import timber.log.Timber

class OpenIMDeviceIdProvider internal constructor(private val source: () -> String?) : DeviceIdProvider {
    @Volatile private var cached: String? = null
    constructor(context: Context) : this({ DeviceIDProvider.get(context) })

    override fun get(): String? = cached ?: run {
        // A blank result or a thrown exception yields null, which is not cached, so the next get
        // retries; failures are also sent to Sentry as a warning tagged with the exception class.
        val value = try { source()?.takeIf(String::isNotBlank) } catch (error: Exception) {
            Timber.w("deviceID unavailable: %s", error::class.java.simpleName)
            runCatching { Sentry.captureMessage("deviceID unavailable, omitted from auth request") { event ->
                event.level = SentryLevel.WARNING
                event.setTag("device_id_failure", error::class.java.simpleName)
            } }; null
        }
        value?.also { cached = it }
    }
}
