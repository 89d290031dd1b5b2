package com.meldatra.core.upload

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

internal suspend fun FileProcessor.cleanupAllTempFiles(): Int = withContext(Dispatchers.IO) {
    var deletedCount = 0
    try {
        // listFiles returns null when the cache directory cannot be listed, and then nothing is
        // deleted. Only direct children are considered.
        context.cacheDir.listFiles()?.forEach { file ->
            if (isCleanable(file) && file.delete()) {
                deletedCount++
            }
        }
        Timber.d("[FileProcessor] 已清理所有臨時檔案，共 $deletedCount 個")
        deletedCount
    } catch (e: Exception) {
        Timber.e(e, "[FileProcessor] 清理所有臨時檔案時出錯")
        deletedCount
    }
}

internal suspend fun FileProcessor.cleanupOldFiles(maxAgeHours: Long): Int =
    withContext(Dispatchers.IO) {
        var deletedCount = 0
        try {
            // For 24 hours this is 86,400,000 ms. Only files strictly older than that are deleted.
            val maxAgeMillis = maxAgeHours * 60 * 60 * 1000
            val currentTime = System.currentTimeMillis()
            context.cacheDir.listFiles()?.forEach { file ->
                if (isCleanable(file) && currentTime - file.lastModified() > maxAgeMillis) {
                    if (file.delete()) {
                        deletedCount++
                        Timber.d("[FileProcessor] 已清理過期檔案: ${file.name}")
                    }
                }
            }
            Timber.d("[FileProcessor] 清理完成，共清理 $deletedCount 個過期檔案")
            deletedCount
        } catch (e: Exception) {
            Timber.e(e, "[FileProcessor] 清理過期檔案時出錯")
            deletedCount
        }
    }
