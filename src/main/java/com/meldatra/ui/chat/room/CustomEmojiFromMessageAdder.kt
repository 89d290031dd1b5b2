/*
 * Imports the picture or face image of a chat message into the user's custom emoji set. add guards
 * addOrThrow, which picks the source URL by content type and refreshes the cached emoji list for
 * the duplicate and count checks. It then streams the source into a temp file through readStream,
 * while copyLimited checks the format and caps the size. Depending on the face and migrated flags,
 * it either registers the resolved original URL or renames and uploads the file. The result is
 * then recorded with cache.add. Temp files are deleted on every exit from that stage, and each
 * outcome becomes an ImportResult.
 */
package com.meldatra.ui.chat.room

import app.chat.util.isMigratedMessage
import com.meldatra.core.config.CustomEmojiRules
import com.meldatra.core.core.VChatCore
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.core.repository.StickerCacheRepository
import com.meldatra.core.repository.contract.IBusinessAccountRepository
import com.meldatra.core.utils.ImageMimeDetector
import com.meldatra.openim.bridge.MediaHttpException
import com.meldatra.openim.bridge.OpenIMFileUploader
import com.meldatra.openim.bridge.OpenIMFileUrlResolver
import com.meldatra.openim.bridge.OpenIMMediaTransport
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.base.UiError
import com.meldatra.ui.error.CustomEmojiErrorKind
import com.meldatra.ui.error.CustomEmojiErrorMapper
import com.meldatra.ui.error.toAppError
import com.meldatra.ui.error.toAppErrorFromSource
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.SocketTimeoutException
import java.net.URI
import java.net.URISyntaxException
import java.util.concurrent.CancellationException
import kotlin.math.max
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull
import timber.log.Timber

/**
 * 把聊天消息中的图片（PictureElem）或表情（FaceElem）加入 OpenIM 自定义表情：先下载并检查格式与大小，
 * 再上传（或直接登记原地址）并写入表情缓存。
 */
class CustomEmojiFromMessageAdder(
    private val cache: StickerCacheRepository,
    private val businessAccount: IBusinessAccountRepository,
    private val readStream: suspend (url: String, preferFullFile: Boolean, onStream: (InputStream) -> Unit) -> Unit =
        { url, preferFullFile, onStream -> OpenIMMediaTransport.withStream(url, preferFullFile, onStream) },
    private val upload: suspend (path: String) -> String? = OpenIMFileUploader::upload,
    private val resolveUrl: (String) -> String = { OpenIMFileUrlResolver.resolve(it) },
    private val tempDir: () -> File = { VChatCore.appContext().cacheDir },
    private val downloadTimeoutMs: Long = 30_000L,
    private val uploadTimeoutMs: Long = 60_000L,
) {

    /**
     * 把 [message] 中的图片或表情加入自定义表情。除取消外，异常都会被记录并转成 [ImportResult.Failed]。
     */
    suspend fun add(message: ChatMessageEntity): ImportResult = try {
        addOrThrow(message)
    } catch (c: CancellationException) {
        // Cancellation is rethrown so coroutine cancellation propagates instead of becoming a
        // Failed result.
        throw c
    } catch (e: Exception) {
        Timber.e(e, "add custom emoji from message failed")
        errorResult(e.toAppErrorFromSource(ErrSource.UNKNOWN))
    }

    private suspend fun addOrThrow(message: ChatMessageEntity): ImportResult {
        // 102：图片消息，115：表情消息
        val isFace = message.contentType == 115
        // Only types 102 and 115 yield a URL; any other type, or a null or blank URL, returns
        // Failed(-1, UNKNOWN) before any network call.
        val rawUrl: String = when (message.contentType) {
            102 -> message.pictureElem?.sourceUrl
            115 -> message.faceElem?.data
            else -> null
        }.takeUnless { it.isNullOrBlank() } ?: return ImportResult.Failed(-1, ErrSource.UNKNOWN)

        // 先刷新服务端的表情列表，用于去重和数量上限检查
        val fresh = cache.refresh().first()
        fresh.error?.let { return errorResult(it) }
        val list = fresh.data ?: return ImportResult.Failed(-1, ErrSource.UNKNOWN)
        if (isFace) {
            // 按 URL 路径比较，忽略主机与协议的差异
            val facePath = normalizePath(rawUrl)
            if (list.items.any { normalizePath(it.fileUrl) == facePath }) return ImportResult.AlreadyAdded
        }
        // With 300 items and a limit of 300, the result is LimitReached(300).
        if (list.items.size >= list.limit) return ImportResult.LimitReached(list.limit)

        // 单张大小上限（MB），取不到时按 5 MB 计；超时随上限放大
        val limitMb = CustomEmojiRules.resolveLimitMb(businessAccount) ?: 5
        // These locals shadow the constructor timeouts with values scaled by limitMb; see
        // scaleTimeout.
        val downloadTimeoutMs = scaleTimeout(downloadTimeoutMs, limitMb)
        val uploadTimeoutMs = scaleTimeout(uploadTimeoutMs, limitMb)

        // The migrated flag is passed as preferFullFile to readStream, and it also decides whether
        // a face message is re-uploaded.
        val trusted = message.isMigratedMessage
        // nanoTime gives each call its own temp file name inside the cache directory.
        val tmp = File(tempDir(), "custom_emoji_${System.nanoTime()}.tmp")
        var uploadPath: File? = null
        try {
            // 下载与上传各自限时，超时按失败结果返回
            val copied = try {
                // download never returns null, so null here can only mean the timeout expired.
                withTimeoutOrNull(downloadTimeoutMs) { download(rawUrl, trusted, tmp, limitMb) }
                    ?: return timeoutResult("download", downloadTimeoutMs)
            } catch (e: MediaHttpException) {
                Timber.w(e, "custom emoji source unreadable: HTTP %d", e.statusCode)
                // HTTP errors from the transport become SourceUnreadable rather than a generic
                // failure.
                return ImportResult.SourceUnreadable
            }
            val uploadable = when (copied) {
                is UploadDecision.Rejected -> return copied.result
                is UploadDecision.Accepted -> copied
            }

            // Untrusted face sources are still downloaded and checked for format and size. Their
            // temp file is then discarded, and the original address is stored.
            val url = if (isFace && !trusted) {
                // 非可信来源的表情消息：不重新上传，直接登记解析后的原地址
                resolveUrl(rawUrl)
            } else {
                // The renamed file is remembered so finally removes it. If the rename fails, tmp
                // itself is returned and deleted twice, and the second delete simply finds
                // nothing.
                val renamed = renameWithExtension(tmp, uploadable.mimeType)
                uploadPath = renamed
                // Wrapping the result in a list separates a timeout (null from withTimeoutOrNull)
                // from upload returning null (a null single element), which becomes Failed with
                // OPENIM_SDK.
                try {
                    (withTimeoutOrNull(uploadTimeoutMs) { listOf(upload(renamed.absolutePath)) }
                        ?: return timeoutResult("upload", uploadTimeoutMs))
                        .single() ?: return ImportResult.Failed(-1, ErrSource.OPENIM_SDK)
                } catch (c: CancellationException) {
                    throw c
                } catch (e: Exception) {
                    Timber.e(e, "upload custom emoji failed")
                    val error = e.toAppErrorFromSource(ErrSource.OPENIM_SDK)
                    // Partnership quota is allowed only when the mapped error still reports
                    // OPENIM_SDK as its source.
                    return errorResult(error, allowPartnershipQuota = error.source == ErrSource.OPENIM_SDK)
                }
            }

            // Size and MIME type come from the download check, even when url is the original
            // address.
            val added = cache.add(url, uploadable.size, uploadable.mimeType).first()
            val error = added.error ?: return ImportResult.Success
            return mapError(error)
        } finally {
            // finally also runs for the early returns inside this try block.
            tmp.delete()
            uploadPath?.delete()
        }
    }

    /**
     * 把 [input] 流入 [output]，按文件头识别格式，并统计实际写出的字节数。
     * 超过 [limitMb] 就返回 [ImportResult.TooLarge]，未识别为支持格式的流直接拒绝。
     */
    private fun copyLimited(input: InputStream, output: OutputStream, limitMb: Int): UploadDecision {
        // The check uses total > maxBytes, so a file of exactly maxBytes is accepted.
        val maxBytes = CustomEmojiRules.bytesOf(limitMb)
        val buffer = ByteArray(8 * 1024)
        // 前 12 字节用于识别图片格式
        val header = ByteArray(12)
        var detectedMimeType: String? = null
        var total = 0L
        var headerFilled = 0
        while (true) {
            val read = input.read(buffer)
            if (read < 0) break
            if (detectedMimeType == null) {
                // The header is filled across several reads, so short reads still gather all 12
                // bytes before detection.
                val n = minOf(read, header.size - headerFilled)
                System.arraycopy(buffer, 0, header, headerFilled, n)
                headerFilled += n
                if (headerFilled == header.size) {
                    detectedMimeType = ImageMimeDetector.detectFromHeader(header)
                    // The format check runs before the chunk that completes the header is written.
                    if (detectedMimeType == null || detectedMimeType !in CustomEmojiRules.SUPPORTED_MIME_TYPES) {
                        return UploadDecision.Rejected(ImportResult.UnsupportedFormat)
                    }
                }
            }
            total += read
            // The size check comes before the write, so the output never holds more than maxBytes.
            if (total > maxBytes) return UploadDecision.Rejected(ImportResult.TooLarge(limitMb))
            output.write(buffer, 0, read)
        }
        // A stream shorter than 12 bytes never runs detection and is rejected as
        // UnsupportedFormat.
        return detectedMimeType?.let { UploadDecision.Accepted(it, total) }
            ?: UploadDecision.Rejected(ImportResult.UnsupportedFormat)
    }

    // The decision that download hands back to addOrThrow: Accepted carries the detected MIME type
    // and byte count for cache.add, while Rejected carries the final result.
    private sealed interface UploadDecision {
        data class Accepted(val mimeType: String, val size: Long) : UploadDecision
        data class Rejected(val result: ImportResult) : UploadDecision
    }

    /**
     * 通过 [readStream] 把 [url] 的内容写入 [file]，同时检查格式与大小；回调没有给出结果时按失败处理。
     */
    private suspend fun download(
        url: String,
        preferFullFile: Boolean,
        file: File,
        limitMb: Int,
    ): UploadDecision {
        // result stays null if readStream never invokes the callback.
        var result: UploadDecision? = null
        readStream(url, preferFullFile) { input ->
            result = FileOutputStream(file).use { copyLimited(input, it, limitMb) }
        }
        return result ?: UploadDecision.Rejected(ImportResult.Failed(-1, ErrSource.UNKNOWN))
    }

    /**
     * 去重比较用的键：只取 URL 的原始路径，忽略主机与协议的差异；无法解析或路径为空时原样返回。
     */
    private fun normalizePath(url: String): String = try {
        // rawPath keeps percent-encoding. A null or empty path, as with opaque URIs, falls back to
        // the whole string.
        URI(url).rawPath?.takeIf { it.isNotEmpty() } ?: url
    } catch (e: URISyntaxException) {
        url
    }

    /** 把下好的文件改成 [mimeType] 对应的扩展名；重命名失败时沿用原文件 */
    private fun renameWithExtension(file: File, mimeType: String): File {
        // The extension is the MIME subtype, so image/png gives .png and image/jpeg gives .jpeg.
        val renamed = file.resolveSibling("${file.nameWithoutExtension}.${mimeType.substringAfterLast('/')}")
        if (file.renameTo(renamed)) return renamed
        Timber.w("rename temp file to %s failed, upload it as is", renamed.name)
        return file
    }

    private fun timeoutResult(step: String, timeoutMs: Long): ImportResult {
        Timber.w("add custom emoji: %s timed out after %d ms", step, timeoutMs)
        // A timeout is wrapped as a SocketTimeoutException so it reaches Failed through the same
        // error conversion as other failures.
        return errorResult(SocketTimeoutException("$step timed out after $timeoutMs ms").toAppError())
    }

    // A null kind from the mapper is handled like Other.
    private fun mapError(error: UiError): ImportResult = when (val kind = CustomEmojiErrorMapper.mapError(error)) {
        is CustomEmojiErrorKind.TooLarge -> ImportResult.TooLarge(kind.limitMb)
        CustomEmojiErrorKind.UnsupportedFormat -> ImportResult.UnsupportedFormat
        CustomEmojiErrorKind.SourceUnreadable -> ImportResult.SourceUnreadable
        CustomEmojiErrorKind.Other, null -> errorResult(error)
    }

    private fun errorResult(error: UiError, allowPartnershipQuota: Boolean = false) =
        ImportResult.Failed(error.errCode, error.source, allowPartnershipQuota)

    private companion object {
        // Timeouts are scaled linearly with limitMb and never fall below the base. For example, 5
        // MB turns 30000 into 75000 ms and 60000 into 150000 ms, while 1 MB uses max(1, 2) = 2 and
        // keeps the base value.
        fun scaleTimeout(timeoutMs: Long, limitMb: Int): Long =
            timeoutMs * max(limitMb, 2) / 2
    }
}
