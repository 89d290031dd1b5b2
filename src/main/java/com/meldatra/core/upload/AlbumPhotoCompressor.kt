/*
 * Decides whether a picked photo can be sent as it is or must be shrunk below a byte limit, and
 * writes the shrunk JPEG. compressPhoto checks size and the GIF header, reads the bounds, and
 * decodes a sampled bitmap. It then lets CompressionAttemptPlanner drive a callback that builds a
 * scaled, EXIF-oriented copy through transformBitmap, writes it to one temporary file and reports
 * its length. The decoded bitmap is recycled in the outer finally and the transformed copy in the
 * inner one. The temporary file survives only when an attempt fit.
 */
package com.meldatra.core.upload

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.roundToInt

/**
 * Prepares album photos for upload.
 *
 * Originals within the limit are returned unchanged. Larger photos are decoded
 * and re-encoded as JPEG, trying several sizes and quality steps until the
 * result fits. GIFs are never re-encoded.
 */
internal object AlbumPhotoCompressor {

    /**
     * Returns [original] when it fits within [limit], otherwise a temporary JPEG
     * that does. Throws [FileSizeExceededException] when no attempt fits.
     */
    @Throws(FileSizeExceededException::class, IOException::class)
    fun compressPhoto(original: File, mimeType: String, limit: Long): File {
        require(limit > 0L)
        val originalSize = original.length()
        if (originalSize <= 0L) throw IOException("Empty selected photo")
        // A file counts as GIF by its MIME type or by its first six bytes; a read of fewer than
        // six bytes counts as not GIF.
        val isGif = mimeType.equals("image/gif", ignoreCase = true) ||
            FileInputStream(original).use { input ->
                val header = ByteArray(6)
                val count = input.read(header)
                count == 6 && header.toString(Charsets.US_ASCII) in listOf("GIF87a", "GIF89a")
            }
        // An oversized GIF fails at once with the original size, while a GIF within the limit goes
        // on to the decode check and is returned unchanged.
        if (isGif && originalSize > limit) throw createSizeException(originalSize, limit)

        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(original.path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw IOException("Cannot decode selected photo")
        }
        val longestEdge = maxOf(bounds.outWidth, bounds.outHeight)
        var bitmap = if (originalSize > limit) {
            // Keep the decoded bitmap at least as large as the largest attempted edge.
            var decodeSampleSize = 1
            // For a 6000 px edge: 6000/2 = 3000 ≥ 2560 gives 2, then 6000/4 = 1500 stops, so
            // decoding yields about 3000 px.
            while (longestEdge / (decodeSampleSize * 2) >= 2560) {
                decodeSampleSize *= 2
            }
            BitmapFactory.Options().apply {
                inSampleSize = decodeSampleSize
                inPreferredConfig = Bitmap.Config.ARGB_8888
            }.let { options ->
                BitmapFactory.decodeFile(original.path, options)
            }
        } else {
            val decodeSampleSize = sampleSizeFor(longestEdge)
            BitmapFactory.Options().apply {
                inSampleSize = decodeSampleSize
                inPreferredConfig = Bitmap.Config.ARGB_8888
            }.let { options ->
                BitmapFactory.decodeFile(original.path, options)
            }
        } ?: throw IOException("Cannot decode selected photo")
        // The photo is decoded even when it is returned unchanged, so unreadable files fail above.
        if (originalSize <= limit) {
            bitmap.recycle()
            return original
        }
        return try {
            // BitmapFactory does not apply EXIF orientation, so it is read here and applied in
            // transformBitmap.
            val orientation = ExifInterface(original.path)
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            // The "upload_" name start lets FileProcessor's cleanup find leftovers when the
            // original sits in the cache directory.
            val tempFile = File.createTempFile("upload_album_", ".jpg", original.parentFile)
            var transformed: Bitmap? = null
            var transformedEdge = 0
            var completed = false
            try {
                completed = CompressionAttemptPlanner.tryEncodeWithinLimit(longestEdge, limit) { attempt ->
                    if (transformedEdge != attempt.longestEdge) {
                        transformed?.recycle()
                        // Cleared before rebuilding so that, if transformBitmap throws, the
                        // finally block skips the recycled bitmap.
                        transformed = null
                        transformed = transformBitmap(bitmap, attempt.longestEdge, orientation)
                        transformedEdge = attempt.longestEdge
                    }
                    // Every attempt overwrites the same file; the planner stops at the first
                    // length within the limit, so the file then holds that encoding.
                    FileOutputStream(tempFile).use { output ->
                        if (!transformed!!.compress(Bitmap.CompressFormat.JPEG, attempt.quality, output)) {
                            throw IOException("Cannot encode selected photo")
                        }
                    }
                    tempFile.length()
                }
                if (completed) tempFile
                else throw createSizeException(tempFile.length(), limit)
            } finally {
                transformed?.recycle()
                // Also false when an attempt threw, so the partial file is removed.
                if (!completed) tempFile.delete()
            }
        } finally {
            bitmap.recycle()
        }
    }

    internal fun sampleSizeFor(longestEdge: Int): Int {
        var value = 1
        // Long math keeps value * 256 from overflowing; 3000 px gives 16, because 2048 < 3000 ≤
        // 4096.
        while (longestEdge > value * 256L) value *= 2
        return value
    }

    private fun createSizeException(actual: Long, limit: Long): FileSizeExceededException {
        return FileSizeExceededException("Photo exceeds effective limit", actual, limit)
    }

    private fun transformBitmap(source: Bitmap, longestEdge: Int, orientation: Int): Bitmap {
        // Capped at 1, so an edge larger than the bitmap never upscales.
        val scale = minOf(1f, longestEdge.toFloat() / maxOf(source.width, source.height))
        val matrix = Matrix().apply { setScale(scale, scale) }
        // Flips and rotations are added after scaling; normal or unknown orientations keep only
        // the scale.
        when (orientation) {
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.postScale(-1f, 1f)
            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> matrix.postScale(1f, -1f)
            ExifInterface.ORIENTATION_TRANSPOSE -> matrix.apply {
                postRotate(90f)
                postScale(-1f, 1f)
            }
            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
            ExifInterface.ORIENTATION_TRANSVERSE -> matrix.apply {
                postRotate(270f)
                postScale(-1f, 1f)
            }
            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
        }
        val bounds = RectF(0f, 0f, source.width.toFloat(), source.height.toFloat())
        matrix.mapRect(bounds)
        // A rotation or flip can give the mapped bounds a negative left or top, so this shifts the
        // image back onto the new canvas.
        matrix.postTranslate(-bounds.left, -bounds.top)
        val bitmap = Bitmap.createBitmap(
            bounds.width().roundToInt().coerceAtLeast(1),
            bounds.height().roundToInt().coerceAtLeast(1),
            Bitmap.Config.ARGB_8888
        )
        return try {
            Canvas(bitmap).apply {
                // Transparent areas become white, since JPEG has no alpha.
                drawColor(Color.WHITE)
                drawBitmap(source, matrix, Paint(Paint.FILTER_BITMAP_FLAG))
            }
            bitmap
        } catch (throwable: Throwable) {
            bitmap.recycle()
            throw throwable
        }
    }
}
