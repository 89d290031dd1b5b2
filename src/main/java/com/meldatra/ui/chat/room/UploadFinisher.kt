/*
 * Finishes a multi-file upload: it shows the first error, then either reports album failures when
 * nothing is pending or hands a copy of pendingFiles to sendPreparedMedia. Both paths are gated on
 * isStillValid, using the session id, clear timestamp and revision captured when the upload began.
 */
package com.meldatra.ui.chat.room

import android.content.Context
import com.meldatra.core.upload.FileProcessor
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import io.openim.android.sdk.models.Message
import kotlin.jvm.internal.Ref
import timber.log.Timber

/**
 * 多檔上傳完成後的收尾：顯示第一則錯誤訊息，確認仍有效後送出已準備的媒體，
 * 並回報相簿圖片的失敗。
 */
internal suspend fun finishUpload(
    resultMessages: List<String>,
    context: Context,
    pendingFiles: MutableList<FileProcessor.ProcessedFile>,
    fragment: BaseChatFragment,
    importErrors: ImportErrorCollector,
    maxAlbumItemsReached: Ref.BooleanRef,
    snapshotSessionId: String,
    savedMessageRef: Ref.ObjectRef<Message?>,
    snapshotClearTimestamp: Long,
    uploadStartedRevision: Long,
) {
    if (resultMessages.isNotEmpty()) {
        // Only one toast appears, so three messages show just the first.
        SnackbarToaster.showToast(
            context,
            resultMessages.first(),
            SnackType.ERROR,
        )
    }

    if (pendingFiles.isEmpty()) {
        if (isStillValid(
                uploadStartedRevision, fragment, snapshotSessionId, snapshotClearTimestamp,
            )
        ) {
            // Failures are reported only if still valid, while the log and return happen either
            // way.
            fragment.presentAlbumPhotoFailures(context, importErrors, maxAlbumItemsReached.element)
        }
        Timber.d("[FILE_UPLOAD] 沒有可上傳的檔案")
        return
    }

    if (!isStillValid(
            uploadStartedRevision, fragment, snapshotSessionId, snapshotClearTimestamp,
        )
    ) {
        // Returning here leaves pendingFiles uncleared.
        return
    }

    // The copy is taken before clear so the list handed to sendPreparedMedia is not emptied with
    // it.
    val uploadedFiles = pendingFiles.toList()
    pendingFiles.clear()
    fragment.sendPreparedMedia(
        uploadedFiles,
        snapshotSessionId,
        savedMessageRef.element,
        snapshotClearTimestamp,
        uploadStartedRevision,
    )
    // After sending, only the revision is rechecked, so failures appear unless history was cleared
    // since the upload started.
    if (uploadStartedRevision == fragment.viewModel.historyClearRevision.value) {
        fragment.presentAlbumPhotoFailures(context, importErrors, maxAlbumItemsReached.element)
    }
}
