/*
 * Opens a directory read-only and fsyncs its descriptor so that entry changes, such as a created
 * or renamed file, reach storage.
 */
package com.meldatra.core.diagnostics

import android.system.Os
import android.system.OsConstants
import java.io.File

// Flushes a directory's entries to storage.
internal object DirectoryFsync : (File) -> Unit {

    override fun invoke(directory: File) {
        fsyncDirectory(directory)
    }

    fun fsyncDirectory(directory: File) {
        val descriptor = Os.open(directory.absolutePath, OsConstants.O_RDONLY, 0)
        try {
            Os.fsync(descriptor)
        } finally {
            // Closing in finally releases the descriptor even when fsync throws ErrnoException.
            Os.close(descriptor)
        }
    }
}
