/*
 * Reads a chat message and room details from navigation arguments and exposes three state flows
 * for the screen: the message shown, a file preview state and a delete result. deleteMessage
 * passes the message's conversation and client message IDs to the repository, which deletes it
 * either locally or for everyone, and turns failures into an error result. handleFilePreview maps
 * the attachment's file-name extension to a MIME type to pick an image, PDF or text preview. Only
 * PDFs are downloaded, on the IO dispatcher, into a per-URL cache folder before their path is
 * published.
 */
package com.meldatra.ui.chat.messageDetail

import android.content.Context
import android.webkit.MimeTypeMap
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.chat.util.isMigratedMessage
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.core.repository.contract.IMessageRepository
import com.meldatra.openim.bridge.OpenIMMediaTransport
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.error.ErrorConverter
import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import timber.log.Timber

/**
 * Message Detail ViewModel.
 * Handles message deletion (local and for everyone) and file preview.
 *
 * @property messageRepository Message repository for deletion operations
 * @param savedStateHandle Navigation arguments
 */
class MessageDetailViewModel(
    private val messageRepository: IMessageRepository,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * Keys for reading the navigation arguments from SavedStateHandle; a missing key falls back to
     * 0, an empty string, false or null below.
     */
    companion object {
        const val EXTRA_GROUP_ID = "extra_group_id"
        const val EXTRA_CHAT_SESSION_ID = "extra_chat_session_id"
        const val EXTRA_ROOM_NAME = "extra_room_name"
        const val EXTRA_ROLE = "extra_role"
        const val EXTRA_CHAT_MESSAGE = "extra_chat_message"
        const val EXTRA_HIDE_DELETE = "extra_hide_delete"
    }

    /**
     * Group ID from navigation arguments
     */
    val groupId: Long = savedStateHandle[EXTRA_GROUP_ID] ?: 0L

    /**
     * Chat session ID from navigation arguments
     */
    val chatSessionId: Long = savedStateHandle[EXTRA_CHAT_SESSION_ID] ?: 0L

    /**
     * Room name from navigation arguments
     */
    val roomName: String = savedStateHandle[EXTRA_ROOM_NAME] ?: ""

    /**
     * User role from navigation arguments
     */
    val role: Int = savedStateHandle[EXTRA_ROLE] ?: 0

    /**
     * 傳入的訊息實體
     */
    val message: ChatMessageEntity? =
        savedStateHandle[EXTRA_CHAT_MESSAGE]

    /**
     * 是否隱藏刪除操作
     */
    val hideDelete: Boolean =
        savedStateHandle[EXTRA_HIDE_DELETE] ?: false

    /**
     * Starts from the message passed in and is never reassigned in this class.
     */
    private val _chatPreviewState = MutableStateFlow<ChatMessageEntity?>(message)

    val chatPreviewState: StateFlow<ChatMessageEntity?> = _chatPreviewState


    /**
     * Idle until handleFilePreview runs; the PDF branch passes through LoadingPreview before
     * PdfPreview or LoadFailPreview.
     */
    private val _filePreviewState = MutableStateFlow<FilePreviewState>(FilePreviewState.IdlePreview)
    val filePreviewState: StateFlow<FilePreviewState> = _filePreviewState

    /**
     * Delete operation state
     */
    private val _deleteState = MutableStateFlow<DataResult<*>>(DataResult.Idle)
    val deleteState: StateFlow<DataResult<*>> = _deleteState

    /**
     * 將 PDF 暫存到 cacheDir，傳回本機檔案。
     *
     * @param context Context
     * @param url     PDF 的 URL
     * @return 下載後的 File
     */
    private suspend fun downloadPdfFile(
        context: Context,
        url: String,
        fileName: String,
        skipUrlResolve: Boolean
    ): File =
        withContext(Dispatchers.IO) {
            // 儲存到 app 暫存資料夾
            val baseDir = context.cacheDir
            // The folder name is a name-based UUID of the URL, so one URL always maps to one
            // folder, and equal file names from different URLs never collide.
            val dir = File(File(baseDir, "pdf_cache"), UUID.nameUUIDFromBytes(url.toByteArray()).toString())
                .apply { if (!exists()) mkdirs() }
            val file = File(dir, fileName)
            // The trailing separator makes the prefix check require the file to sit inside dir, so
            // a name such as "../a.pdf" resolves to the parent and is rejected before any
            // download.
            val dirPath = dir.canonicalPath + File.separator
            if (!file.canonicalPath.startsWith(dirPath)) {
                throw IOException("PDF 檔名無效: $fileName")
            }
            // A file already cached under this name for this URL is returned as is, with no download.
            if (file.exists()) return@withContext file

            // An IOException from the transfer is rethrown wrapped, with its cause kept; other
            // exceptions pass through unchanged.
            try {
                OpenIMMediaTransport.download(url, file, skipUrlResolve)
                file
            } catch (e: IOException) {
                throw IOException("PDF 下載失敗", e)
            }
        }

    /**
     * 刪除訊息
     * @param isLocal true=僅刪除本地訊息，false=刪除全部人的訊息
     */
    fun deleteMessage(isLocal: Boolean) {
        viewModelScope.launch {
            // Clears any result from an earlier call before this one runs.
            _deleteState.value = DataResult.Idle
            try {
                val clientMsgId = message?.clientMsgID
                if (clientMsgId.isNullOrBlank()) {
                    // 沒有 clientMsgID，視為無效刪除
                    _deleteState.value = DataResult.SuccessResult(Unit)
                    return@launch
                }
                val conversationId = message?.conversationID
                if (conversationId.isNullOrBlank()) {
                    _deleteState.value = DataResult.SuccessResult(Unit)
                    return@launch
                }
                if (isLocal) {
                    messageRepository.deleteMessageLocally(conversationId, clientMsgId)
                } else {
                    messageRepository.deleteMessageForEveryone(conversationId, clientMsgId)
                }
                _deleteState.value = DataResult.SuccessResult(Unit)
            } catch (e: Exception) {
                // Cancellation of viewModelScope is rethrown rather than reported as a delete
                // failure.
                if (e is CancellationException) throw e
                Timber.e(e, "deleteMessage failed")
                // Errors are converted as coming from the OpenIM SDK, and an empty converted
                // message falls back to the default text.
                val appErr = ErrorConverter.toAppErrorFromSource(e, ErrSource.OPENIM_SDK)
                _deleteState.value = DataResult.ErrorResult(
                    message = appErr.errMsg.ifEmpty { "刪除失敗" },
                    errCode = appErr.errCode,
                    source = appErr.source
                )
            }
        }
    }

    fun handleFilePreview(context: Context, item: ChatMessageEntity) {
        Timber.d("handleFilePreview: $item")
        // Only contentType 105 is handled; any other type returns without touching the preview
        // state.
        if (item.contentType != 105) return   // 非檔案型訊息不預覽
        val url = item.fileElem?.sourceUrl
        val displayName = item.fileElem?.fileName   // ← 顯示/比對用
        if (url == null || displayName == null) {
            _filePreviewState.value = FilePreviewState.LoadFailPreview(item)
            return
        }
        // Takes the text after the last dot, e.g. "report.final.pdf" gives "pdf"; a name without a
        // dot gives an empty extension.
        val ext = displayName.substringAfterLast(".", "")
        val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)

        // Branches are tried in order: image, then PDF, then text, and anything else is reported
        // as a load failure. Images and text get the remote URL directly, with no download.
        when {
            mime?.startsWith("image/") == true ->
                _filePreviewState.value = FilePreviewState.ImagePreview(url)

            mime == "application/pdf" -> {
                viewModelScope.launch {
                    _filePreviewState.value = FilePreviewState.LoadingPreview
                    try {
                        // The message's isMigratedMessage flag is passed through as
                        // skipUrlResolve.
                        val skipUrlResolve = item.isMigratedMessage
                        val localFile = downloadPdfFile(context, url,displayName, skipUrlResolve)
                        _filePreviewState.value =
                            FilePreviewState.PdfPreview(localFile.absolutePath)
                    } catch (t: Exception) {
                        // Any other exception, including the invalid-name IOException, ends in
                        // LoadFailPreview for this item.
                        if (t is CancellationException) throw t
                        _filePreviewState.value = FilePreviewState.LoadFailPreview(item)
                    }
                }
            }

            // The extension test also catches .txt names whose MIME lookup gave something else or
            // nothing; it matches any extension ending in "txt", ignoring case.
            mime == "text/plain" || ext.endsWith("txt", ignoreCase = true) ->
                _filePreviewState.value = FilePreviewState.TextPreview(url)

            else ->
                _filePreviewState.value = FilePreviewState.LoadFailPreview(item)
        }
    }


    /**
     * States of the file preview. The toString overrides give shorter labels than the data class
     * defaults, e.g. Pdf(filePath=...).
     */
    sealed class FilePreviewState {

        object IdlePreview : FilePreviewState()
        object LoadingPreview : FilePreviewState()
        data class ImagePreview(val url: String) : FilePreviewState() {
            override fun toString(): String = "Image(url=$url)"
        }
        data class PdfPreview(val filePath: String) : FilePreviewState() {
            override fun toString(): String = "Pdf(filePath=$filePath)"
        }
        data class TextPreview(val url: String) : FilePreviewState() {
            override fun toString(): String = "Text(url=$url)"
        }
        data class LoadFailPreview(val chatMessageEntity: ChatMessageEntity) : FilePreviewState() {
            override fun toString(): String = "LoadFail(chatMessageEntity=$chatMessageEntity)"
        }

    }
}
