/*
 * Turns a user's saved collect items into screen state. loadCollects fetches one page from the
 * collect repository, narrows it to the requested type and publishes a grouped, flattened list to
 * collectsState. deleteCollect and sendCollect report through deleteState and sendState.
 * handleFilePreview reads the file name from the item's pipe-separated content and picks a preview
 * kind from the extension's MIME type; for PDFs only, it first downloads into a per-URL cache
 * folder. Each flow is written only by this view model, work runs in viewModelScope, and failures
 * become ErrorResult or LoadFail values, while cancellation is always rethrown.
 */
package com.meldatra.ui.my.collect

import android.content.Context
import android.webkit.MimeTypeMap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.chat.util.hasVchatMigrationSource
import com.meldatra.core.entity.kotlin.Collect
import com.meldatra.core.repository.contract.ICollectRepository
import com.meldatra.core.repository.contract.IMessageRepository
import com.meldatra.openim.bridge.OpenIMMediaTransport
import com.meldatra.openim.mapper.CollectMapper
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.error.ErrorConverter
import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 收藏詳情 VM：列表載入、刪除、轉發、檔案預覽。
 */
class CollectDetailViewModel(
    private val collectRepository: ICollectRepository,
    private val messageRepository: IMessageRepository
) : ViewModel() {

    // 檔案預覽狀態
    sealed class PreviewState {
        /**
         * Starting value of filePreviewState; nothing in this class sets the preview back to Idle
         * afterwards.
         */
        object Idle : PreviewState()
        /**
         * Set only on the PDF path, while the download coroutine runs; image and text previews
         * switch state at once.
         */
        object Loading : PreviewState()
        /** PDF 下載完成，filePath = cacheDir 底下路徑 */
        data class Pdf(val filePath: String) : PreviewState()
        /** 圖片，url = smallPicturePath，skipUrlResolve = 是否略過 URL 解析 */
        data class Image(val url: String, val skipUrlResolve: Boolean) : PreviewState()
        /** 文字檔，url = 檔案 URL */
        data class Text(val url: String) : PreviewState()
        /** 不支援或下載失敗 */
        data class LoadFail(val collect: Collect) : PreviewState()
    }

    /**
     * The screen sees only the read-only filePreviewState, so every preview transition goes
     * through handleFilePreview.
     */
    private val _filePreviewState = MutableStateFlow<PreviewState>(PreviewState.Idle)
    val filePreviewState: StateFlow<PreviewState> = _filePreviewState

    // 收藏列表（已過濾、分組並攤平）
    private val _collectsState = MutableStateFlow<DataResult<*>>(DataResult.Idle)
    /**
     * Holds Idle while a load runs, then SuccessResult with the flattened list or ErrorResult.
     */
    val collectsState: StateFlow<DataResult<*>> = _collectsState

    // 刪除結果
    private val _deleteState = MutableStateFlow<DataResult<*>>(DataResult.Idle)
    val deleteState: StateFlow<DataResult<*>> = _deleteState

    // 轉發結果
    private val _sendState = MutableStateFlow<DataResult<*>>(DataResult.Idle)
    val sendState: StateFlow<DataResult<*>> = _sendState

    // ─── handleFilePreview：依 MIME 類型分類預覽 ───

    fun handleFilePreview(context: Context, item: Collect) {
        // Non-file items return without touching the state, so the previous preview value stays in
        // place.
        if (item.type != "file") return
        // File content is read as name|size, e.g. "report.pdf|20480" gives ["report.pdf",
        // "20480"]; only the name is used here, but fewer than two parts counts as malformed.
        val parts = item.content.split("|")
        if (parts.size < 2) { _filePreviewState.value = PreviewState.LoadFail(item); return }
        val fileName     = parts[0]
        // For "notes.v2.TXT" this yields "TXT"; a name with no dot yields "", which finds no MIME
        // type, fails the txt test and ends in LoadFail.
        val ext          = fileName.substringAfterLast(".", "")
        val mimeType     = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
        // Computed once from item.ex and passed to both the image state and the PDF download, so
        // both paths treat the URL the same way.
        val skipResolve  = hasVchatMigrationSource(item.ex)

        // Branches are tested in order, so an image MIME type wins before the PDF and text checks.
        when {
            mimeType != null && mimeType.startsWith("image/") ->
                _filePreviewState.value = PreviewState.Image(item.smallPicturePath, skipResolve)
            mimeType == "application/pdf" ->
                viewModelScope.launch {
                    _filePreviewState.value = PreviewState.Loading
                    try {
                        val file = downloadPdfFile(context, item.smallPicturePath, fileName, skipResolve)
                        _filePreviewState.value = PreviewState.Pdf(file.absolutePath)
                    } catch (e: Exception) {
                        // Rethrown so cancelling viewModelScope still ends the coroutine instead
                        // of showing LoadFail.
                        if (e is CancellationException) throw e
                        _filePreviewState.value = PreviewState.LoadFail(item)
                    }
                }
            // The extension test is a second route to Text when the MIME lookup returns null or
            // something other than text/plain.
            mimeType == "text/plain" || ext.endsWith("txt", ignoreCase = true) ->
                _filePreviewState.value = PreviewState.Text(item.smallPicturePath)
            else ->
                _filePreviewState.value = PreviewState.LoadFail(item)
        }
    }

    /**
     * Runs on Dispatchers.IO and returns the cached file, downloading it first when absent.
     */
    private suspend fun downloadPdfFile(
        context: Context,
        url: String,
        fileName: String,
        skipUrlResolve: Boolean
    ): File = withContext(Dispatchers.IO) {
        // nameUUIDFromBytes is deterministic, so the same URL always maps to the same subfolder
        // and a repeat preview hits the cache, while different URLs sharing a file name get
        // separate folders.
        val dir     = File(File(context.cacheDir, "pdf_cache"), UUID.nameUUIDFromBytes(url.toByteArray()).toString())
            .also { if (!it.exists()) it.mkdirs() }
        val outFile = File(dir, fileName)
        // Rejects names resolving outside dir: "../x.pdf" canonicalises to pdf_cache/x.pdf and
        // fails, and an empty name resolves to dir itself, which lacks the trailing separator.
        if (!outFile.canonicalPath.startsWith(dir.canonicalPath + File.separator)) {
            throw IOException("PDF 檔名無效")
        }
        // Any file already cached under this name for the same URL is returned without downloading again.
        if (outFile.exists()) return@withContext outFile
        try {
            OpenIMMediaTransport.download(url = url, file = outFile, skipUrlResolve = skipUrlResolve)
        } catch (e: IOException) {
            // Wrapping keeps the transport error as the cause; non-IO exceptions pass through
            // unchanged to handleFilePreview's catch.
            throw IOException("PDF 下載失敗", e)
        }
        outFile
    }

    // ─── deleteCollect：刪除指定收藏 ───

    fun deleteCollect(collect: Collect) {
        viewModelScope.launch {
            // Cleared at the start of each delete so observers can tell a new result from the last
            // one.
            _deleteState.value = DataResult.Idle
            try {
                // The repository takes a list of ids; a one-item list deletes only this collect.
                collectRepository.deleteCollects(listOf(collect.id))
                _deleteState.value = DataResult.SuccessResult(Unit)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                // Errors are tagged as coming from the OpenIM SDK, and an empty message falls back
                // to the default text.
                val appErr = ErrorConverter.toAppErrorFromSource(e, ErrSource.OPENIM_SDK)
                _deleteState.value = DataResult.ErrorResult(
                    message = appErr.errMsg.ifEmpty { "刪除失敗" },
                    errCode = appErr.errCode,
                    source  = appErr.source
                )
            }
        }
    }

    // ─── loadCollects：從 SDK 取收藏 → 依類型過濾 → 分組 → 攤平 ───

    fun loadCollects(collectType: String) {
        // Runs on IO because the repository call and the grouping both happen on this coroutine.
        viewModelScope.launch(Dispatchers.IO) {
            _collectsState.value = DataResult.Idle
            try {
                // The UI type is converted for the SDK query, yet filterByType still receives the
                // original string, so results are also narrowed locally.
                val sdkType    = CollectMapper.vchatTypeToSdkContentType(collectType)
                // Only the first page is requested: offset 0 with up to 1000 items, so collects
                // beyond that count are not loaded.
                val page       = collectRepository.getCollects(collectType = sdkType, offset = 0, count = 1000)
                val filtered   = CollectGrouper.filterByType(page.collects, collectType)
                val grouped    = CollectGrouper.groupCollects(filtered)
                val flat       = CollectGrouper.flattenCollects(grouped)
                _collectsState.value = DataResult.SuccessResult(flat)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                val appErr = ErrorConverter.toAppErrorFromSource(e, ErrSource.OPENIM_SDK)
                _collectsState.value = DataResult.ErrorResult(
                    message = appErr.errMsg.ifEmpty { "Unknown error" },
                    errCode = appErr.errCode,
                    source  = appErr.source
                )
            }
        }
    }

    // ─── sendCollect：依收藏類型轉發 ───

    fun sendCollect(item: Collect, targetUserId: Long, targetGroupId: Long) {
        // Reset before the launch, so a caller waiting for the result right after this call never
        // reads the previous send's result.
        _sendState.value = DataResult.Idle
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // A null id aborts through the catch block, producing ErrorResult with this
                // message.
                val conversationID = messageRepository.getConversationID(targetUserId, targetGroupId)
                    ?: throw Exception("無法取得 conversationID")

                // A positive group id takes precedence: with targetUserId 7 and targetGroupId 42
                // the message goes to group "42" with an empty recvID; with targetGroupId 0 it
                // goes to user "7".
                val userIDStr  = if (targetGroupId > 0) "" else targetUserId.toString()
                val groupIDStr = if (targetGroupId > 0) targetGroupId.toString() else ""

                when (item.type) {
                    // Pic：source/big 都用 filePath，尺寸傳 0
                    "pic" -> {
                        // require throws IllegalArgumentException, which the catch turns into an
                        // error result rather than a crash.
                        require(item.filePath.isNotBlank()) { "Empty filePath for PIC collect ${item.id}" }
                        messageRepository.createAndSendImageByURL(
                            conversationID = conversationID,
                            recvID         = userIDStr,
                            groupID        = groupIDStr,
                            sourceUrl      = item.filePath,
                            bigUrl         = item.filePath,
                            snapshotUrl    = item.smallPicturePath,
                            width          = 0,
                            height         = 0,
                            ex             = item.ex
                        )
                    }

                    "txt" -> {
                        messageRepository.sendTextMessage(
                            conversationID      = conversationID,
                            recvID              = userIDStr,
                            groupID             = groupIDStr,
                            text               = item.content,
                            ex                  = item.ex
                        )
                    }

                    "file" -> {
                        require(item.filePath.isNotBlank()) { "Empty filePath for FILE collect ${item.id}" }
                        // Parses the same name|size content as the preview: "report.pdf|20480"
                        // sends size 20480, while a missing or non-numeric size such as
                        // "report.pdf|abc" sends 0.
                        val fileName     = item.content.split("|").getOrElse(0) { "" }
                        val sourcePicUrl = item.filePath
                        val sourcePicSize = item.content.split("|").getOrElse(1) { "0" }.toLongOrNull() ?: 0L
                        messageRepository.createAndSendFileByURL(
                            conversationID      = conversationID,
                            recvID              = userIDStr,
                            groupID             = groupIDStr,
                            sourceUrl           = sourcePicUrl,
                            fileName            = fileName,
                            fileSize            = sourcePicSize,
                            ex                  = item.ex
                        )
                    }

                    "audio" -> {
                        require(item.filePath.isNotBlank()) { "Empty filePath for AUDIO collect ${item.id}" }
                        // Duration and data size are taken straight from the collect item.
                        messageRepository.createAndSendSoundByURL(
                            conversationID      = conversationID,
                            recvID              = userIDStr,
                            groupID             = groupIDStr,
                            sourceUrl           = item.filePath,
                            duration            = item.duration,
                            dataSize            = item.dataSize,
                            ex                  = item.ex
                        )
                    }

                    "video" -> {
                        require(item.filePath.isNotBlank()) { "Empty filePath for VIDEO collect ${item.id}" }
                        messageRepository.createAndSendVideoByURL(
                            conversationID      = conversationID,
                            recvID              = userIDStr,
                            groupID             = groupIDStr,
                            videoUrl            = item.filePath,
                            snapshotUrl         = item.smallPicturePath,
                            duration            = item.duration,
                            videoSize           = item.videoSize,
                            ex                  = item.ex
                        )
                    }
                }
                // Reached only when the selected branch finished without throwing.
                _sendState.value = DataResult.SuccessResult(Unit)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                // Unlike delete and load, no source is passed to the converter, so the error's
                // source comes from toAppError alone.
                val appErr = ErrorConverter.toAppError(e)
                _sendState.value = DataResult.ErrorResult(
                    message = appErr.errMsg.ifEmpty { "發送失敗" },
                    errCode = appErr.errCode,
                    source  = appErr.source
                )
            }
        }
    }

}
