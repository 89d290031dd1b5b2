/*
 * Shrinks an image file under a byte limit by re-encoding it as JPEG in the cache directory, first
 * at falling quality and then at 256x256. compressIfNeeded runs on the IO dispatcher, decodes the
 * source and hands each bitmap to compressWithinLimit. That method writes one file per quality
 * through writeCompressedJpeg and deletes each oversize one. A decode failure, an exception or an
 * unmet limit returns the original path, so callers always get a path back.
 */
package com.meldatra.core.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import io.sentry.instrumentation.file.SentryFileOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

object ImageCompressor {
    /**
     * Tried in this order, and the first file at or under the limit wins, so the highest passing
     * quality is kept.
     */
    private val QUALITY_LEVELS = intArrayOf(85, 75, 65, 55, 45)

    // 依次尝试各档 quality 写盘，返回首个不超过 maxBytes 的文件路径；全部超出时返回 null。
    fun compressWithinLimit(
        context: Context,
        bitmap: Bitmap,
        maxBytes: Long,
    ): String? {
        for (quality in QUALITY_LEVELS) {
            val compressedFile = writeCompressedJpeg(context, bitmap, quality)
            val size = compressedFile.length()
            if (size <= maxBytes) {
                Timber.d("[ImageCompressor] hit target: quality=%d, size=%d", quality, size)
                return compressedFile.absolutePath
            }
            // Oversize attempts are removed, so only the returned file stays in the cache.
            compressedFile.delete()
        }
        return null
    }

    suspend fun compressIfNeeded(
        context: Context,
        inputPath: String,
        maxBytes: Long = 2 * 1024 * 1024, // 默认 2MB
    ): String =
        withContext(Dispatchers.IO) {
            val inputFile = File(inputPath)
            // A missing file, or one already within the limit, is returned untouched; for example,
            // a 1.5 MB file under the 2 MB default.
            if (!inputFile.exists() || inputFile.length() <= maxBytes) {
                return@withContext inputPath // 不需要压缩
            }

            Timber.d("[ImageCompressor] original=%d bytes (>%d), starting compression", inputFile.length(), maxBytes)

            try {
                val srcBitmap = BitmapFactory.decodeFile(inputPath) ?: return@withContext inputPath

                // 策略1：逐级降低 quality
                compressWithinLimit(context, srcBitmap, maxBytes)?.let {
                    srcBitmap.recycle()
                    return@withContext it
                }

                // 策略2：缩小尺寸至 256x256 后再压缩
                val resized = Bitmap.createScaledBitmap(srcBitmap, 256, 256, true)
                srcBitmap.recycle()
                compressWithinLimit(context, resized, maxBytes)?.let {
                    resized.recycle()
                    return@withContext it
                }
                resized.recycle()

                Timber.w("[ImageCompressor] all attempts > target, fallback to original")
                inputPath
            } catch (e: Throwable) {
                Timber.e(e, "[ImageCompressor] compression failed, fallback to original")
                inputPath
            }
        }

    private fun writeCompressedJpeg(
        context: Context,
        bitmap: Bitmap,
        quality: Int,
    ): File {
        // The timestamp and quality in the name keep one run's attempts from overwriting each
        // other.
        val outFile = File(context.cacheDir, "avatar_compressed_${System.currentTimeMillis()}_q$quality.jpg")
        SentryFileOutputStream.Factory.create(FileOutputStream(outFile), outFile).use { out ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
        }
        return outFile
    }
}
