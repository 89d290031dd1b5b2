package com.meldatra.ui.chat.room

import android.content.Context
import android.net.Uri
import com.meldatra.core.upload.FileProcessor
import com.meldatra.core.utils.FileSizeVerdict
import com.meldatra.core.utils.FileUtils
import io.openim.android.sdk.models.Message
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The upload queued by [BaseChatFragment.handleSelectedMediaUris]: each picked file is checked and
 * prepared off the main thread (album picks: photos fitted to the image limit, at most two videos;
 * every other file: its size against the account's upload limit), then [finishUpload] reports what
 * was refused and sends the rest with the quote and revisions captured at pick time. An album batch
 * reports a refused video as a toast rather than a dialog.
 */
internal suspend fun BaseChatFragment.uploadSelectedMedia(
    quoteMsgClientId: String,
    quoteMsg: Message?,
    revision: Long,
    historyRevision: Long,
    uris: List<Uri?>,
    albumSelection: Boolean,
    context: Context,
    documentSelection: Boolean,
) {
    val importErrors = ImportErrorCollector()
    val videoCount = Ref.IntRef()
    val maxAlbumItemsReached = Ref.BooleanRef()
    val pendingFiles = mutableListOf<FileProcessor.ProcessedFile>()
    val resultMessages = mutableListOf<String>()
    val fragment = this
    withContext(Dispatchers.IO) {
        uploadSelectedMedia(
            uris.filterNotNull(), fragment, albumSelection, importErrors, videoCount, maxAlbumItemsReached,
            context, pendingFiles, albumSelection, resultMessages,
        )
    }
    finishUpload(
        resultMessages, context, pendingFiles, this, importErrors, maxAlbumItemsReached,
        quoteMsgClientId, Ref.ObjectRef<Message?>().apply { element = quoteMsg }, revision, historyRevision,
    )
}

/** The photo size limit an album photo is fitted to ([imageSizeLimit]). */
internal suspend fun computeUploadLimit(fragment: BaseChatFragment): Int = imageSizeLimit(fragment)

/** Prepares an album photo within [limit] bytes ([processSelectedUri]); a photo that can't fit is counted in [errors]. */
internal suspend fun recordLimitedUpload(
    fragment: BaseChatFragment,
    uri: Uri,
    limit: Int,
    pendingFiles: MutableList<FileProcessor.ProcessedFile>,
    errors: ImportErrorCollector,
) = fragment.processSelectedUri(uri, limit.toLong(), pendingFiles, errors)

/** The size check of a picked file before it is prepared, with its report ([checkFileSize]). */
internal suspend fun checkUploadSize(
    fileSizeBytes: Long,
    type: FileUtils.FILE_TYPE,
    fragment: BaseChatFragment,
    peerUserType: Int,
    suppressDialog: Boolean,
    context: Context,
): FileSizeVerdict = checkFileSize(fileSizeBytes, type, fragment, peerUserType, suppressDialog, context)

/** Prepares a picked file that passed the size check ([processSelectedMediaFile]). */
internal suspend fun processUploadedFile(
    fragment: BaseChatFragment,
    uri: Uri,
    pendingFiles: MutableList<FileProcessor.ProcessedFile>,
    type: FileUtils.FILE_TYPE,
    peerUserType: Int,
    suppressDialog: Boolean,
    context: Context,
    failures: MutableList<String>,
) = processSelectedMediaFile(fragment, uri, pendingFiles, type, peerUserType, suppressDialog, context, failures)

/** The size check of a prepared file, in the pipeline's argument order. */
internal fun checkActualFileSize(
    processedFile: FileProcessor.ProcessedFile,
    fileType: FileUtils.FILE_TYPE,
    fragment: BaseChatFragment,
    peerUserType: Int,
): FileSizeVerdict = fragment.checkActualFileSize(processedFile, fileType, peerUserType)

/** Reports a refused prepared file ([showFileSizeExceeded]). */
internal fun presentExceededResult(
    suppressDialog: Boolean,
    fragment: BaseChatFragment,
    context: Context,
    verdict: FileSizeVerdict,
) = fragment.showFileSizeExceeded(suppressDialog, context, verdict)

/** Whether the upload still belongs to the room as it was when the files were picked. */
internal fun isStillValid(historyRevision: Long, fragment: BaseChatFragment, quoteId: String, quoteRevision: Long): Boolean =
    StillValidCheck(historyRevision, fragment, quoteId, quoteRevision)()

internal fun current(historyRevision: Long, fragment: BaseChatFragment, quoteId: String, quoteRevision: Long): Boolean =
    fragment.sendPreparedMediaCurrent(historyRevision, quoteId, quoteRevision)
