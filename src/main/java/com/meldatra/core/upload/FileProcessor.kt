package com.meldatra.core.upload

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.webkit.MimeTypeMap
import com.meldatra.core.utils.FileUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Prepares picked media for sending: copies the content into the app cache, compresses photos to
 * the account's size limit, moves a video's index to the front (fast start) and takes its first
 * frame and duration. Its temporary files sit directly in the cache directory under
 * [TEMP_PREFIX], so [cleanupAllTempFiles]/[cleanupOldFiles] can remove leftovers.
 */
class FileProcessor(internal val context: Context) {

    /** The message a processed file becomes; [typeCode] is its content type, [category] its send kind. */
    enum class MessageType(val typeCode: Int, val category: String) {
        PICTURE(102, "pic"),
        AUDIO(103, "audio"),
        VIDEO(104, "video"),
        FILE(105, "file"),
    }

    /** How a MIME type is handled: the size-limit class it counts under and the message it becomes. */
    data class MediaHandler(val fileType: FileUtils.FILE_TYPE, val messageType: MessageType)

    /**
     * A file ready to send. [file] is what is sent: [compressedFile] when one was made, else the
     * cached copy [originalFile]. Videos carry a first-frame [thumbnailFile] and [durationMs].
     */
    data class ProcessedFile(
        val file: File,
        val originalFile: File,
        val compressedFile: File?,
        val thumbnailFile: File?,
        val originalName: String,
        val mimeType: String,
        val messageType: MessageType,
        val durationMs: Long = 0L,
    ) {
        val spec: MessageType get() = messageType
        val contentType: Int get() = messageType.typeCode
        val previewFile: File? get() = thumbnailFile
    }

    /** The MIME type of [uri]: the provider's, else the one its extension names, else octet-stream. */
    fun getMimeType(uri: Uri): String =
        context.contentResolver.getType(uri)
            ?: MimeTypeMap.getFileExtensionFromUrl(uri.toString())
                ?.takeIf { it.isNotEmpty() }
                ?.let { MimeTypeMap.getSingleton().getMimeTypeFromExtension(it.lowercase()) }
            ?: "application/octet-stream"

    fun resolveHandler(mimeType: String): MediaHandler = when {
        mimeType.startsWith("image/") -> MediaHandler(FileUtils.FILE_TYPE.IMAGE, MessageType.PICTURE)
        mimeType.startsWith("video/") -> MediaHandler(FileUtils.FILE_TYPE.VIDEO, MessageType.VIDEO)
        mimeType.startsWith("audio/") -> MediaHandler(FileUtils.FILE_TYPE.AUDIO, MessageType.AUDIO)
        else -> MediaHandler(FileUtils.FILE_TYPE.FILE, MessageType.FILE)
    }

    /**
     * Processes [uri] with the photo limit of the signed-in account ([isHasAdmin] lifts it to the
     * elevated tier).
     */
    suspend fun processUri(uri: Uri, isHasAdmin: Boolean): Result<ProcessedFile> {
        val limit = FileUtils.getFileSizeLimitBytes(
            FileUtils.FILE_TYPE.IMAGE,
            FileUtils.getUserTypeForLimits(isHasAdmin),
        ).toLong()
        return process(uri, limit)
    }

    /**
     * Processes [uri]; a photo larger than [photoLimitBytes] is re-encoded to fit (a limit of 0
     * or less leaves photos as they are). Fails with [FileSizeExceededException] when a photo
     * cannot be made small enough.
     */
    suspend fun process(uri: Uri, photoLimitBytes: Long): Result<ProcessedFile> = withContext(Dispatchers.IO) {
        runCatching {
            val mimeType = getMimeType(uri)
            val handler = resolveHandler(mimeType)
            val name = FileUtils.getDisplayName(context, uri) ?: "file"
            val original = copyToTemp(uri, name)
            try {
                when (handler.messageType) {
                    MessageType.PICTURE -> {
                        val sent = if (photoLimitBytes > 0L) {
                            AlbumPhotoCompressor.compressPhoto(original, mimeType, photoLimitBytes)
                        } else {
                            original
                        }
                        ProcessedFile(sent, original, sent.takeIf { it != original }, null, name, mimeType, handler.messageType)
                    }
                    MessageType.VIDEO -> {
                        val remuxed = VideoFastStart.remuxForFastStart(original, mimeType, tempFile("faststart_$name"))
                        val (thumbnail, durationMs) = videoFrameAndDuration(remuxed)
                        ProcessedFile(remuxed, remuxed, null, thumbnail, name, mimeType, handler.messageType, durationMs)
                    }
                    else -> ProcessedFile(original, original, null, null, name, mimeType, handler.messageType)
                }
            } catch (e: Exception) {
                original.delete()
                throw e
            }
        }
    }

    /** True for the temporary files this processor leaves in the cache directory. */
    internal fun isCleanable(file: File): Boolean = file.isFile && file.name.startsWith(TEMP_PREFIX)

    private fun tempFile(name: String): File =
        File(context.cacheDir, "$TEMP_PREFIX${System.currentTimeMillis()}_${name.replace(File.separatorChar, '_')}")

    private fun copyToTemp(uri: Uri, name: String): File {
        val target = tempFile(name)
        val input = context.contentResolver.openInputStream(uri) ?: throw IOException("Cannot open $uri")
        input.use { FileUtils.copyStreamToFile(it, target) }
        if (target.length() <= 0L) {
            target.delete()
            throw IOException("Empty selected file")
        }
        return target
    }

    /** The first frame as a JPEG next to the video, and the duration; (null, 0) when unreadable. */
    private fun videoFrameAndDuration(video: File): Pair<File?, Long> {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(video.absolutePath)
            val durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
            val frame = retriever.getFrameAtTime(0L)
            val thumbnail = frame?.let { bitmap ->
                tempFile("${video.nameWithoutExtension}_thumb.jpg").also { out ->
                    FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 85, it) }
                }
            }
            thumbnail to durationMs
        } catch (e: Exception) {
            Timber.w(e, "[FileProcessor] video metadata unavailable: %s", video.name)
            null to 0L
        } finally {
            retriever.release()
        }
    }

    companion object {
        const val TEMP_PREFIX = "upload_"
    }
}

internal suspend fun FileProcessor.cleanupAllTempFiles(): Int = withContext(Dispatchers.IO) {
    var deletedCount = 0
    try {
        // listFiles returns null when the cache directory cannot be listed, and then nothing is
        // deleted. Only direct children are considered.
        context.cacheDir.listFiles()?.forEach { file ->
            if (isCleanable(file) && file.delete()) {
                deletedCount++
            }
        }
        Timber.d("[FileProcessor] 已清理所有臨時檔案，共 $deletedCount 個")
        deletedCount
    } catch (e: Exception) {
        Timber.e(e, "[FileProcessor] 清理所有臨時檔案時出錯")
        deletedCount
    }
}

internal suspend fun FileProcessor.cleanupOldFiles(maxAgeHours: Long): Int =
    withContext(Dispatchers.IO) {
        var deletedCount = 0
        try {
            // For 24 hours this is 86,400,000 ms. Only files strictly older than that are deleted.
            val maxAgeMillis = maxAgeHours * 60 * 60 * 1000
            val currentTime = System.currentTimeMillis()
            context.cacheDir.listFiles()?.forEach { file ->
                if (isCleanable(file) && currentTime - file.lastModified() > maxAgeMillis) {
                    if (file.delete()) {
                        deletedCount++
                        Timber.d("[FileProcessor] 已清理過期檔案: ${file.name}")
                    }
                }
            }
            Timber.d("[FileProcessor] 清理完成，共清理 $deletedCount 個過期檔案")
            deletedCount
        } catch (e: Exception) {
            Timber.e(e, "[FileProcessor] 清理過期檔案時出錯")
            deletedCount
        }
    }
