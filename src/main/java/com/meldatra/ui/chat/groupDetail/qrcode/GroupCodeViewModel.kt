/*
 * Fetches or regenerates a group's invite QR content from the chat server, and uploads a rendered
 * QR bitmap through the OpenIM SDK. Both paths share one Mutex taken with tryLock, so a call made
 * while another operation is running returns without doing anything, and isBusy mirrors the lock
 * for the UI. Results are published through two StateFlows of DataResult: groupQRCodeState holds
 * the QR text, and responseUploadBitmap holds the upload outcome, which callers clear with
 * consumeUploadResult. An upload is accepted only after a successful load whose content matches
 * the given text.
 */
package com.meldatra.ui.chat.groupDetail.qrcode

import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldatra.core.core.VChatCore
import com.meldatra.core.upload.UploadResult
import com.meldatra.openim.bridge.awaitOpenIM
import com.meldatra.openim.repository.ChatServerRepository
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.error.toAppErrorFromSource
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnPutFileListener
import io.openim.android.sdk.models.PutArgs
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import org.json.JSONObject

class GroupCodeViewModel(
    private val chatServerRepository: ChatServerRepository,
    private val ioDispatcher: CoroutineDispatcher
) : ViewModel() {

    /**
     * Idle means no result yet; loadQRCode sets Idle before each request, and its completion
     * handler treats a leftover Idle as a job that published nothing.
     */
    private val _groupQRCodeState = MutableStateFlow<DataResult<*>>(DataResult.Idle)
    val groupQRCodeState: StateFlow<DataResult<*>> = _groupQRCodeState.asStateFlow()

    /**
     * The lock is taken by the launching call and released only in invokeOnCompletion, so it
     * covers the whole coroutine, not just the launch.
     */
    private val operationMutex = Mutex()
    private val _isBusy = MutableStateFlow(false)
    val isBusy: StateFlow<Boolean> = _isBusy.asStateFlow()

    /**
     * Null means there is nothing to show, and Idle means an upload is in progress.
     */
    private val _responseUploadBitmap = MutableStateFlow<DataResult<*>?>(null)
    val responseUploadBitmap: StateFlow<DataResult<*>?> = _responseUploadBitmap.asStateFlow()

    private fun loadQRCode(groupId: Long, reset: Boolean) {
        // A non-positive id or an operation already running returns before any state is touched.
        if (groupId <= 0L || !operationMutex.tryLock()) return
        _isBusy.value = true
        _groupQRCodeState.value = DataResult.Idle
        // Clears any earlier upload outcome so it is not paired with QR content that may be about
        // to change.
        _responseUploadBitmap.value = null
        viewModelScope.launch(ioDispatcher) {
            try {
                _groupQRCodeState.value = if (reset) {
                    val response = chatServerRepository.resetGroupInvite(groupId.toString()).first()
                    qrState(response.isSuccess, response.data?.qrContent, response.errCode, response.displayError)
                } else {
                    val response = chatServerRepository.qrGenerate("g", groupId.toString()).first()
                    qrState(response.isSuccess, response.data?.qrContent, response.errCode, response.displayError)
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so the job ends cancelled; the completion handler then
                // replaces the still-Idle state with an error.
                if (e is CancellationException) throw e
                val appError = e.toAppErrorFromSource(ErrSource.CHAT_PORTAL)
                _groupQRCodeState.value = DataResult.ErrorResult(
                    message = appError.errMsg,
                    errCode = appError.errCode,
                    source = appError.source
                )
            }
        }.invokeOnCompletion {
            // The job ended without publishing a result
            if (_groupQRCodeState.value is DataResult.Idle) {
                // This is reached, for example, when viewModelScope is cancelled before a result
                // was set, giving code -1 with an empty message.
                _groupQRCodeState.value = DataResult.ErrorResult(
                    message = "",
                    errCode = -1,
                    source = ErrSource.CHAT_PORTAL
                )
            }
            // Runs on normal, failed and cancelled completion alike, pairing with the tryLock in
            // loadQRCode.
            operationMutex.unlock()
            _isBusy.value = false
        }
    }

    /**
     * Example: success=true with content "" gives ErrorResult("", -1), while success=false keeps
     * the server's code and displayError.
     */
    private fun qrState(success: Boolean, content: String?, code: Int, message: String): DataResult<*> {
        return if (success && !content.isNullOrBlank()) {
            DataResult.SuccessResult(content)
        } else {
            DataResult.ErrorResult(
                message = if (success) "" else message,
                errCode = if (success) -1 else code,
                source = ErrSource.CHAT_PORTAL
            )
        }
    }

    fun consumeUploadResult() {
        _responseUploadBitmap.value = null
    }

    fun getGroupQRCode(groupId: Long) {
        // Skips refetching once content is loaded; retryGroupQRCode and resetGroupInvite bypass
        // this check.
        if (_groupQRCodeState.value is DataResult.SuccessResult) return
        loadQRCode(groupId, reset = false)
    }

    /**
     * Example: if "abc" was loaded and no operation holds the lock, isReady("abc") is true, while
     * isReady("xyz") or a call during a load gives false.
     */
    fun isReady(content: String?): Boolean {
        return !operationMutex.isLocked && !content.isNullOrBlank() &&
            (_groupQRCodeState.value as? DataResult.SuccessResult)?.data == content
    }

    fun resetGroupInvite(groupId: Long) {
        loadQRCode(groupId, reset = true)
    }

    fun retryGroupQRCode(groupId: Long) {
        loadQRCode(groupId, reset = false)
    }

    fun uploadBitmap(bitmap: Bitmap, qrContent: String) {
        if (!isReady(qrContent) || !operationMutex.tryLock()) return
        _isBusy.value = true
        _responseUploadBitmap.value = DataResult.Idle
        viewModelScope.launch(ioDispatcher) {
            // Declared outside try so finally can delete the file whatever happens.
            var cacheFile: File? = null
            try {
                cacheFile = File(
                    VChatCore.getContext().cacheDir,
                    "qrcode_upload_${System.currentTimeMillis()}.jpg"
                )
                cacheFile.outputStream().use { out ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
                }
                // Suspends until the SDK callback fires, then takes the "url" field from the JSON
                // reply, or the whole reply if that field is absent; a non-JSON reply makes
                // JSONObject throw, which lands in the catch.
                val uploadedUrl = awaitOpenIM { callback ->
                    OpenIMClient.getInstance().uploadFile(
                        callback,
                        object : OnPutFileListener {},
                        PutArgs(cacheFile.absolutePath)
                    )
                }.let { json -> JSONObject(json).optString("url", json) }
                val result = GroupQrUploadResult(
                    qrContent = qrContent,
                    upload = UploadResult(
                        fileUrl = uploadedUrl,
                        fileName = cacheFile.name,
                        fileSize = cacheFile.length(),
                        fileType = "pic"
                    )
                )
                _responseUploadBitmap.emit(DataResult.SuccessResult(result))
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                val appError = e.toAppErrorFromSource(ErrSource.OPENIM_SDK)
                _responseUploadBitmap.emit(
                    DataResult.ErrorResult(
                        message = appError.errMsg.ifEmpty { "上傳失敗" },
                        errCode = appError.errCode,
                        source = appError.source
                    )
                )
            } finally {
                // Removes the temporary JPEG after both success and failure.
                cacheFile?.delete()
            }
        }.invokeOnCompletion {
            // Idle remains only when the job ended without emitting, such as on cancellation; it
            // is reset to null so no stale spinner state is left.
            if (_responseUploadBitmap.value is DataResult.Idle) {
                _responseUploadBitmap.value = null
            }
            operationMutex.unlock()
            _isBusy.value = false
        }
    }

}
