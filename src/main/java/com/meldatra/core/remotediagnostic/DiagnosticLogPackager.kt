/*
 * Packs a log file into a zip holding one sdk.log entry, asking the caller to rebuild the log
 * under a byte limit until the zip fits within maxBytes. Each retry halves the limit, stopping at
 * minBytes.
 */
package com.meldatra.core.remotediagnostic

import io.sentry.instrumentation.file.SentryFileInputStream
import io.sentry.instrumentation.file.SentryFileOutputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class DiagnosticLogPackager(
    private val maxBytes: Long = 5L * 1024L * 1024L,
    private val initialBytes: Long = 10_000_000L,
    private val minBytes: Long = 256L * 1024L,
) {
    suspend fun pack(
        zipFile: File,
        buildSdkLog: suspend (limitBytes: Long) -> File,
    ): File? {
        var limitBytes = initialBytes
        return try {
            while (true) {
                val logFile = buildSdkLog(limitBytes)
                writeZip(logFile, zipFile)
                if (zipFile.length() <= maxBytes) {
                    return zipFile
                }
                if (limitBytes <= minBytes) {
                    break
                }
                // From the default 10,000,000 this gives 5,000,000, then 2,500,000, and so on down
                // to 312,500. The next step yields 262,144 rather than 156,250, and one more
                // oversized zip at that floor ends the loop.
                limitBytes = maxOf(limitBytes / 2, minBytes)
            }
            // Even the minimum limit was too large, so the zip is removed and null returned.
            zipFile.delete()
            null
        } catch (throwable: Exception) {
            zipFile.delete()
            throw throwable
        }
    }

    private fun writeZip(source: File, zipFile: File) {
        ZipOutputStream(BufferedOutputStream(SentryFileOutputStream.Factory.create(FileOutputStream(zipFile), zipFile))).use { output ->
            output.putNextEntry(ZipEntry("sdk.log"))
            SentryFileInputStream.Factory.create(FileInputStream(source), source).use { input -> input.copyTo(output) }
            output.closeEntry()
        }
    }

    companion object
}
