package com.meldatra.ui.my.chatsetting.broadcast

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import com.meldatra.core.core.VChatCore
import com.meldatra.core.entity.kotlin.Collect
import com.meldatra.core.repository.BroadcastConfigRepository
import com.meldatra.core.repository.StickerCacheRepository
import com.meldatra.core.utils.FileUtils
import com.meldatra.openim.api.model.CustomEmojiInfo
import com.meldatra.openim.bridge.awaitOpenIM
import com.meldatra.openim.mapper.BroadcastContentMapper
import com.meldatra.openim.repository.ChatServerRepository
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.error.ErrorConverter
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnPutFileListener
import io.openim.android.sdk.models.PutArgs
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import org.json.JSONObject
import timber.log.Timber

/**
 * Broadcast send ViewModel — sends one batch message to a flat list of
 * targets through [ChatServerRepository.sendBatchMessage].
 *
 * Per-content-type helpers `sendText` / `sendCollect` / `sendFace` /
 * `uploadAndSendPicture` / `uploadAndSendVoice` / `uploadAndSendFile` /
 * `uploadAndSendVideo` build the typed `content` body locally, uploading
 * media first where needed, then go through the shared [send] entry point.
 *
 * `customEmojis` is a view over the shared [StickerCacheRepository];
 * callers trigger a refresh with `loadCustomEmojis()`.
 */
class BroadcastMessageViewModel(
    private val chatServerRepository: ChatServerRepository,
    private val configRepository: BroadcastConfigRepository,
    private val stickerCacheRepository: StickerCacheRepository,
) : ViewModel() {

    /**
     * Flat list of broadcast targets. Each entry's [BroadcastTarget.memberCount]
     * counts toward the `maxTargets` cap checked in [send].
     */
    private val _recipients = MutableStateFlow<List<BroadcastTarget>>(emptyList())
    val recipients: StateFlow<List<BroadcastTarget>> = _recipients.asStateFlow()

    private val _messageContent = MutableStateFlow("")
    val messageContent: StateFlow<String> = _messageContent.asStateFlow()

    /**
     * Loading is the resting value here: consumeSendError and consumeUploadError reset to it, and
     * Idle is what marks a send or upload as running.
     */
    private val _sendResult = MutableStateFlow<DataResult<*>>(DataResult.Loading)
    val sendResult: StateFlow<DataResult<*>> = _sendResult.asStateFlow()

    private val _uploadState = MutableStateFlow<DataResult<*>>(DataResult.Loading)
    val uploadState: StateFlow<DataResult<*>> = _uploadState.asStateFlow()

    /** View over the shared sticker cache. */
    val customEmojis: StateFlow<List<CustomEmojiInfo>> =
        stickerCacheRepository.emojis

    /** Emitted by `loadCustomEmojis` once the refresh flow has completed. */
    private val _customEmojisLoadDone = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val customEmojisLoadDone: SharedFlow<Unit> = _customEmojisLoadDone.asSharedFlow()

    /**
     * Maximum recipient count from the cached broadcast config; 0 when the
     * config is not cached.
     */
    val maxTargets: Int
        get() = configRepository.cached?.maxTargets ?: 0

    /** Number of selected recipient entries. */
    val recipientCount: Int
        get() = _recipients.value.size

    /** Comma-separated names of the selected recipients, falling back to the id. */
    val recipientsDisplayNames: String
        get() = _recipients.value.joinToString(", ") { target ->
            target.name.ifBlank { target.id }
        }

    /**
     * Returns true when [contentType] is in [SUPPORTED_CONTENT_TYPES] and, if
     * the cached config lists supported content types, also in that list.
     * Without such a list only the local set decides.
     */
    fun isContentTypeSupported(contentType: Int): Boolean {
        // The local set decides first. A cached server list can only narrow it further.
        if (contentType !in SUPPORTED_CONTENT_TYPES) return false
        // A missing config or a missing list allows every type in the local set.
        val cached = configRepository.cached?.supportedContentTypes ?: return true
        return contentType in cached
    }

    /** Refreshes the sticker cache, then signals [customEmojisLoadDone]. */
    fun loadCustomEmojis() {
        viewModelScope.launch {
            // The refresh flow is collected to completion before done is signalled.
            stickerCacheRepository.refresh().collect { /* hot flow drives the StateFlow */ }
            _customEmojisLoadDone.emit(Unit)
        }
    }

    // ── Recipients ──

    fun setRecipients(recipients: List<BroadcastTarget>) {
        _recipients.value = recipients
    }

    fun updateMessageContent(content: String) {
        _messageContent.value = content
    }

    // ── Batch send ──────────────────

    /**
     * Central send entry. All content-type helpers below build their typed
     * `content` JsonObject locally and funnel through here.
     *
     * Preflight gates:
     *   1. Empty recipient list → no-op.
     *   2. maxTargets cap exceeded → `ErrSource.CHAT_PORTAL` /
     *      `errCode=ERR_MAX_TARGETS_EXCEEDED` in [sendResult], nothing is sent.
     */
    fun send(contentType: Int, content: JsonObject, ex: String? = null) {
        // The recipient list is read once, before launching, so a later setRecipients call cannot
        // change the targets of a send already in flight.
        val snapshot = _recipients.value
        // An empty list leaves sendResult unchanged.
        if (snapshot.isEmpty()) return

        // maxTargets cap. When maxTargets is 0 / missing, no local cap applies.
        val maxTargets = configRepository.cached?.maxTargets ?: 0
        // A cap of 0, including a config that is not cached, means no local limit.
        if (maxTargets > 0) {
            // The cap counts members, not entries: two groups of 30 and 25 give 55, which is
            // rejected when maxTargets is 50 even though recipientCount is 2.
            val totalTargets = snapshot.sumOf { it.memberCount }
            if (totalTargets > maxTargets) {
                // The error is set synchronously and no coroutine is started.
                _sendResult.value = DataResult.ErrorResult(
                    message = "",
                    errCode = ERR_MAX_TARGETS_EXCEEDED,
                    source = ErrSource.CHAT_PORTAL,
                )
                return
            }
        }

        viewModelScope.launch {
            // Idle marks the request as running until a result replaces it.
            _sendResult.value = DataResult.Idle
            try {
                val targets = snapshot.map { it.toBatchMessageTarget() }
                // Only the first emission of the response flow is used.
                val resp = chatServerRepository.sendBatchMessage(targets, contentType, content, ex).first()
                if (resp.isSuccess) {
                    _sendResult.value = DataResult.SuccessResult(Unit)
                } else {
                    _sendResult.value = DataResult.ErrorResult(
                        message = resp.errMsg,
                        errCode = resp.errCode,
                        source = ErrSource.CHAT_PORTAL,
                    )
                }
            } catch (e: Throwable) {
                // Cancellation is rethrown so that clearing viewModelScope still stops the
                // coroutine instead of showing up as a send error.
                if (e is CancellationException) throw e
                emitError(e, ErrSource.CHAT_PORTAL, _sendResult)
            }
        }
    }

    // ── Per-type convenience wrappers (each builds typed content + delegates) ──

    fun sendText(content: String) {
        // Blank text is dropped with no change to sendResult.
        if (content.isBlank()) return
        send(
            contentType = 101,
            content = BroadcastContentMapper.buildText(content),
        )
    }

    /**
     * Sends a collect item. Builds via [BroadcastContentMapper.fromCollect];
     * when the item has no broadcast mapping, [sendResult] gets
     * [ERR_COLLECT_NOT_BROADCASTABLE] and nothing is sent.
     */
    fun sendCollect(collect: Collect) {
        val mapped = BroadcastContentMapper.fromCollect(collect)
        if (mapped == null) {
            _sendResult.value = DataResult.ErrorResult(
                message = "",
                errCode = ERR_COLLECT_NOT_BROADCASTABLE,
                source = ErrSource.CHAT_PORTAL,
            )
            return
        }
        // The collect item's ex is passed through unchanged.
        send(
            contentType = mapped.contentType,
            content = mapped.content,
            ex = collect.ex,
        )
    }

    fun sendFace(url: String) {
        // A blank URL is dropped with no change to sendResult.
        if (url.isBlank()) return
        send(
            contentType = 115,
            content = BroadcastContentMapper.buildFace(index = 0, data = url),
        )
    }

    fun uploadAndSendPicture(uri: Uri) {
        uploadThen(uri) { urlObj, filePath ->
            val (w, h, mime) = decodeImageBounds(filePath)
            val content = BroadcastContentMapper.buildPicture(
                url = urlObj,
                type = mime,
                width = w,
                height = h,
            )
            send(102, content)
        }
    }

    /**
     * Upload the audio file, then send a Voice broadcast message.
     * Upload failures surface through [uploadState].
     */
    fun uploadAndSendVoice(uri: Uri, durationSec: Long) {
        uploadThen(uri) { urlObj, filePath ->
            val byteSize = File(filePath).length()
            val content = BroadcastContentMapper.buildVoice(
                sourceUrl = urlObj,
                dataSize = byteSize,
                duration = durationSec,
            )
            send(103, content)
        }
    }

    fun uploadAndSendFile(uri: Uri) {
        uploadThen(uri) { urlObj, filePath ->
            val file = File(filePath)
            val content = BroadcastContentMapper.buildFile(
                sourceUrl = urlObj,
                fileName = file.name,
                fileSize = file.length(),
            )
            send(105, content)
        }
    }

    /**
     * Upload pipeline:
     *   1. upload video file → URL-1
     *   2. extract video metadata (duration / mime / first-frame snapshot @ t=0)
     *   3. upload snapshot → URL-2
     *   4. send the video content via [send]
     *
     * Any failure in steps 1-3 leaves [_sendResult] untouched and emits an
     * error through [_uploadState]. Step 4's outcome routes through
     * [_sendResult] as usual.
     */
    fun uploadAndSendVideo(uri: Uri) {
        viewModelScope.launch {
            _uploadState.value = DataResult.Idle
            try {
                val pkg = withContext(Dispatchers.IO) {
                    val cachePath = FileUtils.copyUriToCache(VChatCore.getAppContext(), uri)
                        ?: error("Cannot resolve file path from URI")
                    // Step 1 — upload video
                    val videoUrl = uploadFile(cachePath)

                    // Step 2 — extract metadata + first-frame snapshot
                    val meta = extractVideoMetadata(cachePath)
                    // Step 3 — upload snapshot
                    // The snapshot is deleted once the upload ends, whether or not it succeeded,
                    // and the result of delete is ignored.
                    val snapshotUrl = try {
                        uploadFile(meta.snapshotFile.absolutePath)
                    } finally {
                        meta.snapshotFile.delete() // best-effort cleanup
                    }
                    VideoSendMeta(
                        videoUrl = videoUrl,
                        videoType = meta.mime,
                        videoSize = File(cachePath).length(),
                        durationSec = meta.durationSec,
                        snapshotUrl = snapshotUrl,
                        snapshotWidth = meta.snapshotWidth,
                        snapshotHeight = meta.snapshotHeight,
                    )
                }
                // Back to Loading before sending, so a failure in send shows only through
                // sendResult.
                _uploadState.value = DataResult.Loading
                // Step 4 — send the video content
                val content = BroadcastContentMapper.buildVideo(
                    videoUrl = pkg.videoUrl,
                    videoType = pkg.videoType,
                    videoSize = pkg.videoSize,
                    duration = pkg.durationSec,
                    snapshotUrl = pkg.snapshotUrl,
                    snapshotWidth = pkg.snapshotWidth,
                    snapshotHeight = pkg.snapshotHeight,
                )
                // The recipient checks in send run only now, after both uploads, so an empty list
                // or an exceeded cap here leaves the uploaded files unsent.
                send(104, content)
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                Timber.e(e, "uploadAndSendVideo failed (fail-fast)")
                // Every failure before sending, including metadata or frame extraction, is
                // reported with the OPENIM_SDK source.
                emitError(e, ErrSource.OPENIM_SDK, _uploadState)
            }
        }
    }

    /** Uploaded video and snapshot data handed from the IO step to [send]. */
    private data class VideoSendMeta(
        val videoUrl: String,
        val videoType: String,
        val videoSize: Long,
        val durationSec: Long,
        val snapshotUrl: String,
        val snapshotWidth: Int,
        val snapshotHeight: Int,
    )

    // ── Internals ─────────────────────────────────────────────────────────

    /**
     * Resolve [uri] to a local file path, run [uploadFile] against it, then
     * dispatch [block] with the uploaded URL and the path.
     *
     * Failure of any step surfaces as `uploadState = ErrorResult`.
     */
    private fun uploadThen(
        uri: Uri,
        block: suspend (url: String, filePath: String) -> Unit,
    ) {
        viewModelScope.launch {
            _uploadState.value = DataResult.Idle
            try {
                withContext(Dispatchers.IO) {
                    val cachePath = FileUtils.copyUriToCache(VChatCore.getAppContext(), uri)
                        ?: error("Cannot resolve file path from URI")
                    val url = uploadFile(cachePath)
                    // The block runs on Dispatchers.IO. Its send call only starts a new coroutine,
                    // so a send failure lands in sendResult, never in uploadState.
                    block(url, cachePath)
                }
                // Set once the block returns, which can be before the started send has finished.
                _uploadState.value = DataResult.Loading
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                Timber.e(e, "upload failed")
                emitError(e, ErrSource.OPENIM_SDK, _uploadState)
            }
        }
    }

    /**
     * `OpenIMClient.getInstance().uploadFile(callback, listener, PutArgs(path))`
     * bridged to a coroutine. The `url` field is taken from the returned JSON,
     * falling back to the raw result.
     */
    private suspend fun uploadFile(filePath: String): String {
        // The no-op listener ignores upload progress, and only the final result is awaited.
        val json = awaitOpenIM { callback ->
            OpenIMClient.getInstance().uploadFile(
                callback,
                object : OnPutFileListener {},
                PutArgs(filePath),
            )
        }
        val parsed = JSONObject(json)
        // Uses the "url" field when present, else the whole result string. A result that is not a
        // JSON object makes the JSONObject constructor throw, which the caller reports as an
        // upload failure.
        return parsed.optString("url", json)
    }

    private data class ImageBounds(val width: Int, val height: Int, val mime: String)

    private fun decodeImageBounds(filePath: String): ImageBounds {
        /**
         * Reads only the header, without allocating pixels. An undecodable file leaves the size at
         * -1, which is clamped to 0 below, and leaves the mime null, which falls back to
         * image/jpeg.
         */
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(filePath, opts)
        val mime = opts.outMimeType?.takeIf { it.isNotEmpty() }
            ?: "image/jpeg"
        return ImageBounds(
            width = opts.outWidth.coerceAtLeast(0),
            height = opts.outHeight.coerceAtLeast(0),
            mime = mime,
        )
    }

    /**
     * Video metadata + first-frame snapshot. [snapshotFile] is written into
     * cacheDir via a `FileOutputStream`; the caller is responsible for `delete()`.
     */
    private data class VideoMeta(
        val durationSec: Long,
        val mime: String,
        val snapshotWidth: Int,
        val snapshotHeight: Int,
        val snapshotFile: File,
    )

    /**
     * Reads duration and mime type, grabs the frame at t=0 and stores it as a
     * 90% quality JPEG in cacheDir. Failures in `release()` are ignored.
     */
    private fun extractVideoMetadata(filePath: String): VideoMeta {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(filePath)
            val durationMs = retriever.extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_DURATION,
            )?.toLongOrNull() ?: 0L
            // Rounded up: 1 ms gives 1 s, 1000 ms gives 1 s, 1001 ms gives 2 s. A missing or
            // unparsable duration gives 0.
            val durationSec = secondsFromMillis(durationMs)
            val mime = retriever.extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_MIMETYPE,
            )?.takeIf { it.isNotEmpty() }
                ?: "video/mp4"
            // The time is in microseconds, so 0 asks for a frame at the very start. A null frame
            // fails the whole video send.
            val bitmap = retriever.getFrameAtTime(0L)
                ?: error("getFrameAtTime returned null (frame extraction failed)")
            val snapshotFile = File(
                VChatCore.getAppContext().cacheDir,
                "broadcast_snapshot_${System.currentTimeMillis()}.jpg",
            )
            snapshotFile.outputStream().use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
            }
            return VideoMeta(
                durationSec = durationSec,
                mime = mime,
                snapshotWidth = bitmap.width,
                snapshotHeight = bitmap.height,
                snapshotFile = snapshotFile,
            )
        } finally {
            // Errors from release are swallowed so they neither replace the returned value nor
            // hide an exception thrown above.
            runCatching { retriever.release() }
        }
    }

    companion object {
        /** Error code set on [sendResult] when the recipient cap is exceeded. */
        const val ERR_MAX_TARGETS_EXCEEDED = -79014

        /**
         * Error code set on [sendResult] by [sendCollect] when the collect item
         * cannot be mapped to a broadcast content type.
         */
        const val ERR_COLLECT_NOT_BROADCASTABLE = -79015

        /**
         * OpenIM content types the broadcast pipeline can send:
         * 101 text, 102 picture, 103 voice, 104 video, 105 file, 115 face.
         */
        val SUPPORTED_CONTENT_TYPES: Set<Int> = setOf(101, 102, 103, 104, 105, 115)

        /** Milliseconds to whole seconds, rounded up; 0 for non-positive input. */
        fun secondsFromMillis(durationMs: Long): Long =
            if (durationMs > 0) kotlin.math.ceil(durationMs / 1000.0).toLong() else 0L
    }

    private fun emitError(
        e: Throwable,
        source: ErrSource,
        target: MutableStateFlow<DataResult<*>>,
    ) {
        val mapped = ErrorConverter.toAppErrorFromSource(e, source)
        // The message is left empty. Only the mapped code and source are carried.
        target.value = DataResult.ErrorResult(
            message = "",
            errCode = mapped.errCode,
            source = mapped.source,
        )
    }

    /**
     * Resets [sendResult] to [DataResult.Loading] once [error] has been handled.
     * No-op if the current value is no longer the same error instance.
     */
    fun consumeSendError(error: DataResult.ErrorResult) {
        // Resets only while the value still equals the handled error, so a newer result written in
        // the meantime is not wiped out.
        _sendResult.compareAndSet(error, DataResult.Loading)
    }

    /**
     * Same as [consumeSendError] but for the upload-state flow.
     */
    fun consumeUploadError(error: DataResult.ErrorResult) {
        _uploadState.compareAndSet(error, DataResult.Loading)
    }
}
