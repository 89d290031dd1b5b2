/*
 * Runs one selected URI through fileProcessor and sorts the outcome: a success is appended to the
 * caller's processedFiles list, while a failure is tallied in the shared ImportErrorCollector.
 */
package com.meldatra.ui.chat.room

import android.net.Uri
import com.meldatra.core.upload.FileProcessor
import com.meldatra.core.upload.FileSizeExceededException
import java.util.concurrent.CancellationException

internal suspend fun BaseChatFragment.processSelectedUri(
    uri: Uri,
    size: Long,
    processedFiles: MutableList<FileProcessor.ProcessedFile>,
    errorCollector: ImportErrorCollector
) {
    // Cancellation is rethrown so a cancelled import stops instead of counting as unreadable.
    fileProcessor.process(uri, size).fold(
        onSuccess = { processedFile ->
            processedFiles.add(processedFile)
        },
        onFailure = { e ->
            if (e is CancellationException) throw e
            if (e is FileSizeExceededException) {
                errorCollector.addPhotoSize(e.maxSize)
            } else {
                errorCollector.unreadableCount++
            }
        }
    )
}
