/*
 * Backs a screen that lists, adds, deletes and reorders custom emoji stickers through
 * StickerCacheRepository. The list and its loading state live in one UiState flow. Upload outcomes
 * go out as one-shot UploadState events on a separate flow. Adding a sticker follows a fixed path:
 * check the reported size against the account limit, copy the Uri into the cache directory, upload
 * that copy, delete the copy, then register the uploaded path with the repository. Every operation
 * runs in launchSafe. Its failures are routed to a matching handler, which sets an error state,
 * shows a toast or sends an upload event.
 */
package com.meldatra.ui.my.chatsetting.sticker

import com.meldatra.openim.api.model.CustomEmojiInfo
import android.net.Uri
import com.meldatra.core.config.CustomEmojiRules
import com.meldatra.core.core.VChatCore
import com.meldatra.core.repository.StickerCacheRepository
import com.meldatra.core.repository.contract.IBusinessAccountRepository
import com.meldatra.core.utils.FileUtils
import com.meldatra.openim.bridge.OpenIMFileUploader
import com.meldatra.ui.base.BaseViewModel
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.base.LoadingState
import com.meldatra.ui.base.UiError
import com.meldatra.ui.base.UiEvent
import com.meldatra.ui.base.UiState
import com.meldatra.ui.error.CustomEmojiError
import com.meldatra.ui.error.CustomEmojiErrorMapper
import com.meldatra.ui.error.ErrorConverter
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import timber.log.Timber

/**
 * ioDispatcher is used only for the copy-and-upload block in addFromUri.
 */
class StickerViewModel(
    private val cache: StickerCacheRepository,
    private val businessAccount: IBusinessAccountRepository,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseViewModel() {

    /**
     * Starts empty; the error paths in load and onListError pass the current data along, so a
     * failed refresh keeps the last list visible.
     */
    private val _uiState = MutableStateFlow<UiState<List<CustomEmojiInfo>>>(UiState.empty())
    val uiState: StateFlow<UiState<List<CustomEmojiInfo>>> = _uiState.asStateFlow()

    val limit: StateFlow<Int> = cache.limit

    /**
     * With no replay, events emitted while nothing collects are dropped; the one-slot buffer lets
     * a single emit return without waiting for a slow collector.
     */
    private val _stickerEvent = MutableSharedFlow<UploadState>(extraBufferCapacity = 1)
    val stickerEvent: SharedFlow<UploadState> = _stickerEvent.asSharedFlow()

    /** Best-effort removal of the temporary local copy; never fails the caller. */
    private fun deleteCopy(cacheDir: File?, copy: File) {
        try {
            // Canonical paths resolve ".." and symlinks, so the prefix check below compares real
            // locations.
            val dir = cacheDir?.canonicalFile ?: return
            // Pin the root: a null cacheDir or the canonical filesystem root
            // must NOT be a usable boundary.
            if (!dir.isAbsolute || dir.parentFile == null) return
            val c = copy.canonicalFile
            // The separator is appended so a sibling directory does not match: with dir
            // /data/cache, /data/cache/a.png passes but /data/cache2/a.png is kept.
            if (!c.path.startsWith(dir.path + File.separator)) return
            if (!c.delete()) Timber.w("custom emoji temp copy not deleted: %s", c.name)
        } catch (e: Exception) {
            Timber.w(e, "custom emoji temp copy cleanup failed")
        }
    }

    /**
     * Each emission from refresh replaces the whole state; an error emission keeps the previous
     * list as data.
     */
    fun load(): Job =
        launchSafe({ onListError(it) }) {
            _uiState.value = _uiState.value.copy(loadingState = LoadingState.Loading)
            cache.refresh().collect { resource ->
                _uiState.value = if (resource.error != null) {
                    UiState.error(resource.error!!, _uiState.value.data)
                } else {
                    UiState.idle(resource.data?.items ?: emptyList())
                }
            }
        }

    fun addFromUri(uri: Uri, size: Long, contentType: String): Job =
        launchSafe({ onAddError(it) }) {
            _uiState.value = _uiState.value.copy(loadingState = LoadingState.Loading)

            // Falls back to 5 MB when no limit can be resolved for the account.
            val limitMb = CustomEmojiRules.resolveLimitMb(businessAccount) ?: 5
            // Fail fast on the reported size before copying or uploading anything.
            if (size > CustomEmojiRules.bytesOf(limitMb)) {
                _uiState.value = _uiState.value.copy(loadingState = LoadingState.Idle)
                _stickerEvent.emit(UploadState.TooLarge(limitMb))
                return@launchSafe
            }

            // The value of this block is what the uploader returns, and that result is what gets
            // registered with cache.add.
            val filePath = withContext(ioDispatcher) {
                val context = VChatCore.application()
                val path = FileUtils.copyUriToCache(context, uri)
                    ?: throw IllegalStateException("Cannot resolve file path from URI")
                try {
                    OpenIMFileUploader.upload(path)
                } finally {
                    // Runs whether the upload returns or throws, so the temporary copy is removed
                    // on both paths.
                    deleteCopy(context.cacheDir, File(path))
                }
            }
            // The size and content type passed here are the ones the caller reported, not values
            // read from the copied file.
            cache.add(filePath, size, contentType).collect { resource ->
                if (resource.error != null) {
                    _uiState.value = _uiState.value.copy(loadingState = LoadingState.Idle)
                    emitAddFailure(resource.error!!)
                } else if (resource.data != null) {
                    // The list is rebuilt from the repository's emojis snapshot rather than from
                    // resource.data.
                    _uiState.value = UiState.idle(cache.emojis.value)
                    _stickerEvent.emit(UploadState.Completed)
                }
            }
        }

    fun deleteSelected(ids: List<String>) {
        // An empty selection returns without launching a coroutine or calling the repository.
        if (ids.isEmpty()) return
        launchSafe({ onMutationError(it) }) {
            cache.delete(ids).collect { resource ->
                if (resource.error != null) {
                    emitEvent(
                        UiEvent.ToastEvent(
                            errCode = resource.error!!.errCode,
                            isError = true,
                            source = resource.error!!.source
                        )
                    )
                } else if (resource.data != null) {
                    _uiState.value = UiState.idle(cache.emojis.value)
                    _stickerEvent.emit(UploadState.Uploading)
                }
            }
        }
    }

    fun reorder(orderedIds: List<String>) {
        launchSafe({ onMutationError(it) }) {
            cache.reorder(orderedIds).collect { resource ->
                if (resource.error != null) {
                    emitEvent(
                        UiEvent.ToastEvent(
                            errCode = resource.error!!.errCode,
                            isError = true,
                            source = resource.error!!.source
                        )
                    )
                } else if (resource.data != null) {
                    _uiState.value = UiState.idle(cache.emojis.value)
                }
            }
        }
    }

    /**
     * Counts at the limit already count as full: with 20 items and a limit of 20, this returns
     * true.
     */
    fun isAtLimit(currentCount: Int): Boolean = currentCount >= limit.value

    /**
     * Returns 0 while no list has been loaded.
     */
    fun currentCount(): Int = _uiState.value.data?.size ?: 0

    // Emits a toast event carrying the error code and its source.
    private fun emitErrorToastWithCode(app: UiError, allowPartnershipQuota: Boolean = false) {
        launchSafe {
            emitEvent(
                UiEvent.ToastEvent(
                    errCode = app.errCode,
                    isError = true,
                    source = app.source,
                    allowPartnershipQuota = allowPartnershipQuota
                )
            )
        }
    }

    /**
     * Mapped errors become UploadState events. An unmapped error with errCode -1 emits Idle, and
     * any other unmapped code shows a toast.
     */
    private suspend fun emitAddFailure(app: UiError, allowPartnershipQuota: Boolean = false) {
        when (val mapped = CustomEmojiErrorMapper.map(app)) {
            is CustomEmojiError.TooLarge -> _stickerEvent.emit(UploadState.TooLarge(mapped.limitMb))
            CustomEmojiError.Cancelled -> _stickerEvent.emit(UploadState.Cancelled)
            CustomEmojiError.Failed -> _stickerEvent.emit(UploadState.Failed)
            CustomEmojiError.Unknown, null -> {
                if (app.errCode == -1) {
                    _stickerEvent.emit(UploadState.Idle)
                } else {
                    emitEvent(
                        UiEvent.ToastEvent(
                            errCode = app.errCode,
                            isError = true,
                            source = app.source,
                            allowPartnershipQuota = allowPartnershipQuota
                        )
                    )
                }
            }
        }
    }

    private fun onListError(throwable: Throwable) {
        Timber.e(throwable, "load custom emoji list failed")
        _uiState.value = UiState.error(
            ErrorConverter.toAppErrorFromSource(throwable, ErrSource.CHAT_PORTAL),
            _uiState.value.data
        )
    }

    private fun onMutationError(throwable: Throwable) {
        Timber.e(throwable, "custom emoji mutation failed")
        emitErrorToastWithCode(ErrorConverter.toAppErrorFromSource(throwable, ErrSource.CHAT_PORTAL))
    }

    private fun onAddError(throwable: Throwable) {
        Timber.e(throwable, "add custom emoji failed")
        // The loading state is reset before mapping, so the spinner stops even when the mapped
        // result emits no event.
        _uiState.value = _uiState.value.copy(loadingState = LoadingState.Idle)
        val app = ErrorConverter.toAppErrorFromSource(throwable, ErrSource.OPENIM_SDK)
        // Partnership quota handling applies only to OpenIM SDK failures.
        launchSafe {
            emitAddFailure(app, allowPartnershipQuota = app.source == ErrSource.OPENIM_SDK)
        }
    }
}
