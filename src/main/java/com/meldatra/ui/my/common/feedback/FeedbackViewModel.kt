/*
 * Sends a feedback submission to the chat server and publishes its progress through one UiState
 * flow. If an image path is given, the image is first uploaded through the OpenIM client on the IO
 * dispatcher. The resulting URL is then sent with the text, the contact and the client metadata
 * through the repository. On success the state returns to idle and a navigate-back event is
 * emitted. consumeError clears an error only while it is still the current one.
 */
package com.meldatra.ui.my.common.feedback

import com.meldatra.core.utils.AppClientMetadataProvider
import com.meldatra.openim.api.asChatServerBaseUiStateV2
import com.meldatra.openim.bridge.awaitOpenIM
import com.meldatra.openim.repository.ChatServerRepository
import com.meldatra.ui.base.BaseViewModel
import com.meldatra.ui.base.UiError
import com.meldatra.ui.base.UiEvent
import com.meldatra.ui.base.UiState
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.models.PutArgs
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONObject

class FeedbackViewModel(
    private val chatServerRepository: ChatServerRepository,
    private val clientMetadataProvider: AppClientMetadataProvider,
    private val ioDispatcher: CoroutineDispatcher,
) : BaseViewModel() {
    private val _uiState = MutableStateFlow(UiState.empty<Any?>())
    val uiState: StateFlow<UiState<Any?>> = _uiState.asStateFlow()

    fun consumeError(error: UiError) {
        val state = _uiState.value
        if (state.error == error) {
            // compareAndSet leaves the state alone if it changed after it was read, so a newer
            // error is not wiped out.
            _uiState.compareAndSet(state, state.copy(error = null))
        }
    }

    fun submitFeedback(
        content: String,
        contact: String?,
        imagePath: String?,
    ) {
        launchSafe(setErrorState(_uiState)) {
            _uiState.value = UiState.loading()

            var uploadedUrl: String? = null
            if (imagePath != null) {
                val result =
                    withContext(ioDispatcher) {
                        awaitOpenIM<String> { callback ->
                            OpenIMClient.getInstance().uploadFile(
                                callback,
                                UploadFileListener(),
                                PutArgs(imagePath),
                            )
                        }
                    }
                // Prefer the "url" field of the upload response, falling back to the raw response.
                uploadedUrl = JSONObject(result).optString("url", result)
            }

            // This is null when no image was given, so the repository gets null rather than an
            // empty list.
            val images = uploadedUrl?.let { listOf(it) }
            chatServerRepository.submitFeedback(
                content,
                contact,
                images,
                clientMetadataProvider.get(),
            ).asChatServerBaseUiStateV2()
                .collect { state ->
                    handleState(state)
                }
        }
    }

    /**
     * An error wins over data; a state with neither, such as loading, leaves _uiState unchanged.
     */
    private suspend fun handleState(state: UiState<*>) {
        state.error?.let {
            _uiState.value = UiState.error(it)
            return
        }
        state.data?.let {
            _uiState.value = UiState.idle(Unit)
            // This is emitted only after the state has been set to idle, so a screen that observes
            // the state sees the success before it leaves.
            emitEvent(UiEvent.NavigateBackEvent())
        }
    }
}
