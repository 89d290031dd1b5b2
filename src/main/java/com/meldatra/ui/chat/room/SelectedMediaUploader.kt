/*
 * Walks the selected URIs one by one, reads each MIME type and sends it either to the
 * limited-upload path or to the size check and file processing. Nothing is returned; all results
 * go into caller-owned collectors: pendingFiles, importErrors, the two Ref flags and
 * skippedVideos. Limit and size checks switch to Dispatchers.Main, while steps that add to
 * pendingFiles run under NonCancellable so they finish once started.
 */
package com.meldatra.ui.chat.room

import android.content.Context
import android.net.Uri
import com.meldatra.core.upload.FileProcessor
import com.meldatra.core.utils.FileSizeVerdict
import com.meldatra.core.utils.FileUtilsKt
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * 針對使用者選取的 [uris] 逐筆驗證並上傳。
 * 非相簿來源（skipUnsupportedTypes=false）讀取 MIME 失敗時直接拋出例外。
 */
internal suspend fun CoroutineScope.uploadSelectedMedia(
    uris: List<Uri>,
    fragment: BaseChatFragment,
    skipUnsupportedTypes: Boolean,
    importErrors: ImportErrorCollector,
    oversizedSkipCount: Ref.IntRef,
    maxAlbumItemsReached: Ref.BooleanRef,
    context: Context,
    pendingFiles: MutableList<FileProcessor.ProcessedFile>,
    isPeerAdmin: Boolean,
    skippedVideos: MutableList<String>,
) {
    for (uri in uris) {
        // Cancellation is honoured only here, between files, so a cancelled job never stops in the
        // middle of one URI.
        currentCoroutineContext().ensureActive()

        // 相簿來源（skipUnsupportedTypes=true）讀不到 MIME 時記為無法讀取並略過；
        // MIME 不是 video/* 者走圖片流程，其餘依大小檢查後處理。
        val mimeType = try {
            fragment.fileProcessor.getMimeType(uri)
        } catch (e: Exception) {
            if (skipUnsupportedTypes) {
                importErrors.unreadableCount++
                continue
            }
            // Rethrowing ends the whole loop, but files already added to pendingFiles stay there.
            throw e
        }

        if (skipUnsupportedTypes && !mimeType.startsWith("video/")) {
            val maxItems = withContext(Dispatchers.Main) { computeUploadLimit(fragment) }
            // NonCancellable lets the recording finish even if the scope is cancelled during it.
            withContext(NonCancellable) {
                recordLimitedUpload(fragment, uri, maxItems, pendingFiles, importErrors)
            }
            continue
        }

        // Because of short-circuiting, the counter only grows for album sources. Each video
        // reaching here bumps it before its size check, so the third video (count 3 > 2) and every
        // one after it set the flag and are skipped.
        if (skipUnsupportedTypes && ++oversizedSkipCount.element > 2) {
            maxAlbumItemsReached.element = true
            continue
        }

        val fileSize = FileUtilsKt.getFileSize(context, uri)
        val handler = fragment.fileProcessor.resolveHandler(mimeType)
        val fileType = handler.fileType
        // 大小檢查依對話對象的使用者類型判斷
        val peerUserType = fragment.viewModel.peerUserType.value
        // 大小檢查需在主執行緒執行
        val sizeVerdict = withContext(Dispatchers.Main) {
            checkUploadSize(fileSize, fileType, fragment, peerUserType, isPeerAdmin, context)
        }
        // Size is integer-divided to whole megabytes, so 5,000,000 bytes logs as 4MB.
        Timber.tag("BizAcct").i(
            "[UploadSizeCheck] type=%s size=%dMB isHasAdmin=%s peerType=%d -> %s",
            fileType, fileSize / 1024 / 1024, fragment.isHasAdmin,
            peerUserType, if (sizeVerdict is FileSizeVerdict.Within) "PASS" else "BLOCKED",
        )
        // Only Exceeded skips the file; any other verdict goes on to processing even though the
        // log shows BLOCKED.
        if (sizeVerdict is FileSizeVerdict.Exceeded) continue

        withContext(NonCancellable) {
            processUploadedFile(
                fragment, uri, pendingFiles, fileType, peerUserType, isPeerAdmin, context, skippedVideos,
            )
        }
    }
}
