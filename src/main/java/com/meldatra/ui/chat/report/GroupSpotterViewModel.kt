/*
 * Drives a report screen: it uploads up to four images through the OpenIM SDK, collects their
 * URLs, and submits a report with those URLs through the chat server repository. Image uploads and
 * report submission each publish progress into their own StateFlow, going to Idle when work starts
 * and then to a success or error DataResult. Rejected picks go out as one-off toast string
 * resource ids. One lock guards the uploaded URL list together with a set of in-flight upload
 * tokens, so the image limit counts both finished and running uploads. submitReport sends whatever
 * URLs are uploaded when it calls the repository.
 */
package com.meldatra.ui.chat.report

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldatra.core.core.VChatCore
import com.meldatra.core.utils.FileUtils
import com.meldatra.openim.bridge.awaitOpenIM
import com.meldatra.openim.repository.ChatServerRepository
import com.meldatra.sdk.StringResources
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.error.ErrorConverter
import com.meldatra.ui.error.ErrorResolver
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnPutFileListener
import io.openim.android.sdk.models.PutArgs
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import timber.log.Timber
import java.util.concurrent.CancellationException

class GroupSpotterViewModel(
    private val chatServerRepository: ChatServerRepository,
    private val errCodeMapper: ErrorResolver,
    private val ioDispatcher: CoroutineDispatcher
) : ViewModel() {

    companion object {
        /**
         * Caps uploaded plus in-flight images together; with 3 uploaded and 1 still pending, 3 + 1
         * >= 4, so a fifth pick is rejected.
         */
        const val MAX_IMAGE_COUNT = 4
    }

    // -------------------------------------------------------------------------
    // Reactive StateFlow streams
    // -------------------------------------------------------------------------

    private val _onReport = MutableStateFlow<DataResult<*>>(DataResult.Loading)
    /**
     * Starts as Loading, becomes Idle when a submission begins, then SuccessResult or ErrorResult
     * from the response or exception.
     */
    val onReport: StateFlow<DataResult<*>> = _onReport.asStateFlow()

    private val _uploadedImageUrls = MutableStateFlow<List<String>>(emptyList())
    /**
     * Each successful upload appends its URL here, and removeImage drops one by index.
     */
    val uploadedImageUrls: StateFlow<List<String>> = _uploadedImageUrls.asStateFlow()

    /**
     * Guards both the URL list and pendingImageUploads, so the limit check and every update see
     * the two together.
     */
    private val imageUploadLock = Any()
    /**
     * Holds one token per accepted upload that has not yet finished; this is what lets the limit
     * count uploads still in flight.
     */
    private val pendingImageUploads = mutableSetOf<Any>()

    private val _onUploadImage = MutableStateFlow<DataResult<*>>(DataResult.Loading)
    /**
     * Same state cycle as onReport, but for the most recent image upload.
     */
    val onUploadImage: StateFlow<DataResult<*>> = _onUploadImage.asStateFlow()

    private val _toastEvent = MutableSharedFlow<Int>()
    /**
     * Carries string resource ids; with no replay or buffer, an emission made while nothing
     * collects is dropped.
     */
    val toastEvent: SharedFlow<Int> = _toastEvent.asSharedFlow()

    // -------------------------------------------------------------------------
    // Public API
    // -------------------------------------------------------------------------

    fun consumeUploadError(error: DataResult.ErrorResult) {
        // Resets only if the state still equals this error, so a newer upload state set in the
        // meantime is not overwritten.
        _onUploadImage.compareAndSet(error, DataResult.Loading)
    }

    /**
     * Removes a previously uploaded image URL at the given [index].
     * No-op if index is out of bounds.
     */
    fun removeImage(index: Int) {
        synchronized(imageUploadLock) {
            val current = _uploadedImageUrls.value.toMutableList()
            // An out-of-range index leaves the list unchanged and emits nothing.
            if (index in current.indices) {
                current.removeAt(index)
                _uploadedImageUrls.value = current
            }
        }
    }

    /**
     * Submits a report to the server, attaching the uploaded image URLs.
     */
    fun submitReport(
        reportType: Int,
        reportedUserId: String? = null,
        groupId: String? = null,
        conversationId: String? = null,
        clientMessageId: String? = null,
        reasonCode: Int,
        description: String
    ) {
        viewModelScope.launch(ioDispatcher) {
            _onReport.value = DataResult.Idle
            try {
                // The URL list is read once here, so images uploaded or removed afterwards are not
                // part of this report.
                chatServerRepository.submitReport(
                    reportType, reportedUserId, groupId, conversationId, clientMessageId, reasonCode, description, _uploadedImageUrls.value
                ).collect { response ->
                    if (response.isSuccess) {
                        _onReport.value = DataResult.SuccessResult(response)
                    } else {
                        _onReport.value = DataResult.ErrorResult(
                            message = response.displayError,
                            errCode = response.errCode,
                            source = ErrSource.CHAT_PORTAL
                        )
                    }
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so that cancelling the coroutine does not surface as a
                // report error.
                if (e is CancellationException) throw e
                Timber.e(e, "submitReport failed")
                // Exceptions are mapped to an app error tagged with the chat portal source, with a
                // fallback message when it has none.
                val appError = ErrorConverter.toAppErrorFromSource(e, ErrSource.CHAT_PORTAL)
                _onReport.value = DataResult.ErrorResult(
                    message = appError.errMsg.ifEmpty { "Unknown error" },
                    errCode = appError.errCode,
                    source = appError.source
                )
            }
        }
    }

    /**
     * Uploads a single image from the given [uri] to the server.
     *
     * @param uri The content URI of the image selected by the user.
     */
    fun uploadImage(uri: Uri) {
        // A fresh identity object marks this upload's reserved slot in pendingImageUploads.
        val token = Any()
        // Check and reservation happen under one lock, so two quick picks cannot both take the
        // last slot; add returns true for the new token, which becomes accepted.
        val accepted = synchronized(imageUploadLock) {
            if (_uploadedImageUrls.value.size + pendingImageUploads.size >= MAX_IMAGE_COUNT) {
                false
            } else {
                pendingImageUploads.add(token)
            }
        }
        if (!accepted) {
            viewModelScope.launch {
                _toastEvent.emit(StringResources.report_image_limit)
            }
            return
        }
        // Runs on ioDispatcher because copying the file and waiting for the upload are blocking
        // work.
        viewModelScope.launch(ioDispatcher) {
            _onUploadImage.value = DataResult.Idle
            try {
                val appContext = VChatCore.instance.appContext
                val filePath = FileUtils.copyUriToCache(appContext, uri)
                // A URI that cannot be copied to cache becomes an upload error through the catch
                // block below.
                if (filePath == null) {
                    throw Exception("Cannot resolve file path from URI")
                }

                val response = awaitOpenIM { cb ->
                    OpenIMClient.getInstance().uploadFile(cb, object : OnPutFileListener {}, PutArgs(filePath))
                }
                val jsonStr = response as String
                // If the JSON has no url key, the raw response is used as the URL; a response that
                // is not JSON throws and is reported as an upload error.
                val imageUrl = JSONObject(jsonStr).optString("url", jsonStr)

                synchronized(imageUploadLock) {
                    // Throws if the coroutine was cancelled, so a cancelled upload never appends
                    // its URL; swapping the token for the URL inside one lock keeps the counted
                    // total unchanged.
                    ensureActive()
                    pendingImageUploads.remove(token)
                    _uploadedImageUrls.value = _uploadedImageUrls.value + imageUrl
                }
                _onUploadImage.value = DataResult.SuccessResult(imageUrl)
                Timber.d("Image uploaded successfully: $imageUrl")
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Timber.e(e, "uploadImage failed")
                // Frees the reserved slot so a later pick can use it.
                synchronized(imageUploadLock) { pendingImageUploads.remove(token) }
                val appError = ErrorConverter.toAppErrorFromSource(e, ErrSource.OPENIM_SDK)
                _onUploadImage.value = DataResult.ErrorResult(
                    message = appError.errMsg.ifEmpty { "Upload failed" },
                    errCode = appError.errCode,
                    source = appError.source
                )
            }
        }.invokeOnCompletion {
            // Runs on any completion, including cancellation before or during the upload, so the
            // slot is released in every case; removing a token that is already gone does nothing.
            synchronized(imageUploadLock) { pendingImageUploads.remove(token) }
        }
    }
}
