/*
 * Points SQLite's temporary files at the given data directory after checking that it exists, is
 * writable and can be entered. Otherwise it throws IOException before the environment is changed.
 */
package com.meldatra.openim.client

import android.system.Os
import java.io.File
import java.io.IOException

object OpenIMSqliteEnvironment {
    fun prepare(dataDir: String) {
        val tempDir = File(dataDir).canonicalFile
        // mkdirs returns false when the directory already exists, so isDirectory is checked again
        // in case it appeared in the meantime.
        if (!(tempDir.isDirectory || tempDir.mkdirs() || tempDir.isDirectory)) {
            throw IOException("OpenIM SQLite temporary directory unavailable")
        }
        if (!(tempDir.canWrite() && tempDir.canExecute())) {
            throw IOException("OpenIM SQLite temporary directory unavailable")
        }
        // SQLite picks its temporary directory from SQLITE_TMPDIR.
        Os.setenv("SQLITE_TMPDIR", tempDir.absolutePath, true)
    }
}
