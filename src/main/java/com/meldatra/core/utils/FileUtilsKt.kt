package com.meldatra.core.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.view.View
import com.meldatra.core.config.Config
import timber.log.Timber

/**
 * File, size-limit and picture-saving helpers used by the chat and QR screens.
 */
object FileUtilsKt {

    /** Size in bytes of the content at [uri]; -1 when the provider does not tell it. */
    @JvmStatic
    fun getFileSize(context: Context, uri: Uri): Long {
        try {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { cursor ->
                val index = cursor.getColumnIndex(OpenableColumns.SIZE)
                if (index >= 0 && cursor.moveToFirst() && !cursor.isNull(index)) return cursor.getLong(index)
            }
            context.contentResolver.openFileDescriptor(uri, "r")?.use { return it.statSize }
        } catch (e: Exception) {
            Timber.w(e, "FileUtilsKt: size of %s unknown", uri)
        }
        return -1L
    }

    @JvmStatic
    fun fileSizeOf(context: Context, uri: Uri): Long = getFileSize(context, uri)

    /**
     * The upload limit in bytes for [type]: the larger tier applies when this account is elevated
     * ([isHasAdmin] or user type 2) or the chat partner is user type 2.
     */
    @JvmStatic
    fun getFileSizeLimitBytes(type: FileUtils.FILE_TYPE, isHasAdmin: Boolean, peerUserType: Int): Int {
        val userType = if (FileUtils.getUserTypeForLimits(isHasAdmin) == 2 || peerUserType == 2) 2 else 1
        return FileUtils.getFileSizeLimitBytes(type, userType)
    }

    /** Whether [fileSizeBytes] fits the limit of [type]; an unknown (0) limit lets everything through. */
    @JvmStatic
    fun checkFileSize(fileSizeBytes: Long, type: FileUtils.FILE_TYPE, isHasAdmin: Boolean, peerUserType: Int): FileSizeVerdict {
        val limit = getFileSizeLimitBytes(type, isHasAdmin, peerUserType).toLong()
        return if (limit > 0L && fileSizeBytes > limit) FileSizeVerdict.Exceeded(type, fileSizeBytes, limit) else FileSizeVerdict.Within
    }

    /** Draws [view] as it is laid out into a bitmap. */
    @JvmStatic
    fun viewToBitmap(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /** Draws [view] with [viewsToHide] left out; their visibility is restored afterwards. */
    @JvmStatic
    fun captureViewBitmap(view: View, viewsToHide: List<View>): Bitmap {
        val previous = viewsToHide.map { it.visibility }
        viewsToHide.forEach { it.visibility = View.INVISIBLE }
        try {
            return viewToBitmap(view)
        } finally {
            viewsToHide.forEachIndexed { i, v -> v.visibility = previous[i] }
        }
    }

    /** Saves [bitmap] as "[fileName].jpg" in the pictures folder of the app; null when that failed. */
    @JvmStatic
    fun saveBitmapToGallery(context: Context, bitmap: Bitmap, fileName: String): Uri? {
        val resolver = context.contentResolver
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "$fileName.jpg")
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            put(MediaStore.Images.Media.RELATIVE_PATH, picturesPath(context))
            put(MediaStore.Images.Media.IS_PENDING, 1)
        }
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return null
        return try {
            resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
                ?: throw IllegalStateException("no output stream")
            resolver.update(uri, ContentValues().apply { put(MediaStore.Images.Media.IS_PENDING, 0) }, null, null)
            uri
        } catch (e: Exception) {
            Timber.w(e, "FileUtilsKt: saving %s failed", fileName)
            resolver.delete(uri, null, null)
            null
        }
    }

    @JvmStatic
    fun saveBitmap(context: Context, bitmap: Bitmap, fileName: String): Uri? = saveBitmapToGallery(context, bitmap, fileName)

    /** A new pictures entry for the camera to write a photo into; null when none could be made. */
    @JvmStatic
    fun createMediaStoreUri(context: Context): Uri? {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_${System.currentTimeMillis()}.jpg")
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            put(MediaStore.Images.Media.RELATIVE_PATH, picturesPath(context))
        }
        return context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
    }

    private fun picturesPath(context: Context): String {
        val folder = Config.APP_FOLDER_NAME.ifEmpty { context.packageName.substringAfterLast('.') }
        return "${Environment.DIRECTORY_PICTURES}/$folder"
    }
}

/** The helpers under the name the camera sheet imports. */
val fileUtils: FileUtilsKt get() = FileUtilsKt
