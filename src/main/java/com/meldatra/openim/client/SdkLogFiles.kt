/*
 * Finds the SDK log folder under the IM data directory and truncates its files, either all of them
 * or only those over a size limit, and reports how many were emptied.
 */
package com.meldatra.openim.client

import java.io.File
import java.io.RandomAccessFile

object SdkLogFiles {
    /**
     * 20 × 1024 × 1024 = 20,971,520 bytes; a file is emptied only when it is strictly longer than
     * this.
     */
    const val MAX_BYTES_PER_FILE: Long = 20L * 1024L * 1024L

    fun directory(openImDataDir: File): File = File(openImDataDir, OPENIM_SDK_LOG_DIR_NAME)

    fun emptyAll(logDir: File): Int = empty(logDir) { true }

    fun emptyOversized(logDir: File, maxBytes: Long = MAX_BYTES_PER_FILE): Int {
        return empty(logDir) { file -> file.length() > maxBytes }
    }

    private fun empty(logDir: File, shouldEmpty: (File) -> Boolean): Int {
        // listFiles gives null for a missing or unreadable folder, which orEmpty turns into zero
        // files emptied; subfolders are skipped.
        val modifiedFiles = logDir.listFiles()
            .orEmpty()
            .filter { it.isFile && shouldEmpty(it) }
        modifiedFiles.forEach { file ->
            RandomAccessFile(file, "rw").use { random ->
                random.setLength(0)
            }
        }
        return modifiedFiles.size
    }
}
