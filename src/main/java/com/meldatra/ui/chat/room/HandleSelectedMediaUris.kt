/*
 * Turns one selected media URI into a processed file and adds it to outputs only when its actual
 * size passes the check. An unreadable file adds a localized message to failures instead. The size
 * check and the user prompt run on the main thread.
 */
package com.meldatra.ui.chat.room

import android.content.Context
import android.net.Uri
import com.meldatra.core.upload.FileProcessor
import com.meldatra.core.utils.FileSizeVerdict
import com.meldatra.core.utils.FileUtils
import com.meldatra.sdk.StringResources
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.util.concurrent.CancellationException

internal suspend fun processSelectedMediaFile(
    fragment: BaseChatFragment,
    uri: Uri,
    outputs: MutableList<FileProcessor.ProcessedFile>,
    type: FileUtils.FILE_TYPE,
    limit: Int,
    suppressDialog: Boolean,
    context: Context,
    failures: MutableList<String>
) {
    val processed = fragment.fileProcessor.processUri(uri, fragment.isHasAdmin).getOrElse { error ->
        if (error is CancellationException) throw error
        failures.add(context.getString(StringResources.media_file_unreadable))
        Timber.w("[FILE_UPLOAD] 檔案處理失敗: uri=$uri, error=${error.message}")
        // Returning here also skips the size check and the success log.
        return
    }

    // An oversized file is never added to outputs.
    when (val verdict = withContext(Dispatchers.Main) {
        checkActualFileSize(processed, type, fragment, limit)
    }) {
        is FileSizeVerdict.Exceeded -> {
            // 超過大小限制：刪除處理後的檔案，不加入清單。
            processed.file.delete()
            // The preview is optional and is deleted only when it exists.
            processed.previewFile?.delete()
            withContext(Dispatchers.Main) {
                presentExceededResult(suppressDialog, fragment, context, verdict)
            }
        }
        else -> outputs.add(processed)
    }
    // Logged for kept and rejected files alike.
    Timber.d(
        "[FILE_UPLOAD] 檔案已處理: file=${processed.file.name}, origName=${processed.originalName}, " +
            "msgType=${processed.messageType.typeCode}"
    )
}
