package com.meldatra.openim.bridge

import io.sentry.instrumentation.file.SentryFileInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

/**
 * This returns null instead of throwing when the file is missing or unreadable. The stream is
 * wrapped for Sentry file instrumentation.
 */
fun File.openIfReadable(): InputStream? = try {
    SentryFileInputStream.Factory.create(FileInputStream(this), this)
} catch (_: IOException) {
    null
} catch (_: SecurityException) {
    null
}
