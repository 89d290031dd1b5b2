/*
 * Downloads a remote file through OpenIMMediaTransport and writes it into shared storage, using
 * MediaStore on Android Q and later and direct file writes before that. downloadFileCompat works
 * out a file name and FileType, then streams the body into saveToMediaStoreDownloads or
 * saveToPublicDownloadsLegacy. It reports the result to a DownloadCallback on the main thread.
 * Images go to a Pictures subfolder named by Config.APP_FOLDER_NAME, and every other type goes to
 * Downloads. downloadFile is a separate suspending path that writes to a file under the external
 * Download folder and reports through toasts. isWithinDirectory keeps both file-based paths from
 * writing outside their target folder.
 */
package com.meldatra.ui.utils

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import com.meldatra.core.config.Config
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.openim.bridge.OpenIMMediaTransport
import com.meldatra.sdk.StringResources
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * DownloadUtils - Utility class for managing media file downloads
 * 
 * Provides functions for handling file downloads and storage.
 */
object DownloadUtils {

    enum class FileType {
        IMAGE, VIDEO, DOCUMENT, OTHER
    }

    /**
     * Returns at once; the work runs on Dispatchers.IO inside scope. isRequestCurrent is checked
     * before launching, after launching, inside the stream block and before each callback, so once
     * it returns false no callback fires. A null or empty URL is reported through onError on the
     * caller's thread, without launching anything.
     */
    fun downloadFileCompat(
        context: Context,
        fileUrl: String?,
        fileName: String,
        fileType: String = "file",
        scope: CoroutineScope,
        callback: DownloadCallback? = null,
        skipUrlResolve: Boolean = false,
        isRequestCurrent: () -> Boolean = { true },
    ) {
        val url = fileUrl
        val prefix = fileType
        if (!isRequestCurrent()) return

        if (url.isNullOrEmpty()) {
            callback?.onError("URL is empty.")
            return
        }

        scope.launch(Dispatchers.IO) {
            try {
                coroutineContext.ensureActive()
                if (!isRequestCurrent()) return@launch

                val urlFileName =
                    url
                        .substringBefore("?")
                        .substringAfterLast("/")

                // A last segment without a dot gets ".tmp", so a generated name always has an
                // extension.
                val extension = if (urlFileName.contains(".")) {
                    "." + urlFileName.substringAfterLast(".")
                } else {
                    ".tmp"
                }

                val timestamp = System.currentTimeMillis()
                // The extension and timestamp are used only when fileName is empty. For example,
                // an empty name with prefix "video" at time 1700 and extension ".mp4" gives
                // "video_1700.mp4". A non-empty fileName is used exactly as given.
                val baseName =
                    fileName.ifEmpty { "${prefix}_${timestamp}$extension" }
                val type = resolveFileType(baseName, prefix)

                Timber.d("downloadFileCompat finalFileName: $baseName")
                // The block's own result is the saver's path or null, and savedPath takes what
                // withStream yields for it.
                val savedPath = OpenIMMediaTransport.withStream(
                    url = url,
                    skipUrlResolve = skipUrlResolve,
                ) { input ->
                    if (!isRequestCurrent()) {
                        // This exception is rethrown by the catch below, so a request invalidated
                        // mid-stream ends silently and neither saver runs.
                        throw CancellationException("Media export invalidated")
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        saveToMediaStoreDownloads(
                            context = context,
                            stream = input,
                            fileName = baseName,
                            type = type,
                        )
                    } else {
                        saveToPublicDownloadsLegacy(
                            stream = input,
                            fileName = baseName,
                            type = type,
                        )
                    }
                }

                // The result is delivered on the main thread. isRequestCurrent is checked again
                // because it may have changed while the copy ran on IO.
                withContext(Dispatchers.Main) {
                    if (!isRequestCurrent()) return@withContext
                    if (savedPath.isNullOrEmpty()) {
                        callback?.onError("Save file failed.")
                    } else {
                        callback?.onSuccess(savedPath)
                    }
                }

            } catch (e: Exception) {
                // Rethrowing lets coroutine cancellation propagate instead of turning it into an
                // onError call.
                if (e is CancellationException) throw e
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    if (!isRequestCurrent()) return@withContext
                    callback?.onError(e.message ?: "Unknown Error")
                }
            }
        }
    }
    /**
     * The branches are tried in order, and each one accepts either the kind or the name pattern.
     * With the default kind "file", "a.jpg" becomes DOCUMENT, because the video branch does not
     * match it and the document branch matches on kind. "a.mp4" still becomes VIDEO, because the
     * video branch is tried first. Each pattern needs at least one character before the dot.
     */
    private fun resolveFileType(fileName: String, kind: String): FileType {
        return when {
            kind.equals("video", true) ||
                    fileName.lowercase().matches(Regex(".+\\.(mp4|avi|mov|wmv|flv|mkv)$")) ->
                FileType.VIDEO

            kind.equals("file", true) ||
                    fileName.lowercase().matches(Regex(".+\\.(doc|docx|pdf|txt|xls|xlsx|ppt|pptx)$")) ->
                FileType.DOCUMENT

            kind.equals("image", true) ||
                    fileName.lowercase().matches(Regex(".+\\.(jpg|jpeg|png|gif|bmp|webp)$")) ->
                FileType.IMAGE

            else -> FileType.OTHER
        }
    }

    /**
     * The extension is lowercased before matching. The MimeTypeMap fallback receives it in its
     * original case, and application/octet-stream is returned when that lookup yields null.
     */
    fun getMimeType(fileName: String): String {
        val ext = fileName.lowercase().substringAfterLast('.', "")
        return when (ext) {
            "jpg", "jpeg" -> "image/jpeg"
            "png" -> "image/png"
            "gif" -> "image/gif"
            "bmp" -> "image/bmp"
            "webp" -> "image/webp"

            "mp4" -> "video/mp4"
            "mov" -> "video/quicktime"
            "avi" -> "video/x-msvideo"
            "wmv" -> "video/x-ms-wmv"
            "mkv" -> "video/x-matroska"
            "flv" -> "video/x-flv"
            "3gp" -> "video/3gpp"

            "pdf" -> "application/pdf"
            "doc" -> "application/msword"
            "docx" -> "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
            "xls" -> "application/vnd.ms-excel"
            "xlsx" -> "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
            "ppt" -> "application/vnd.ms-powerpoint"
            "pptx" -> "application/vnd.openxmlformats-officedocument.presentationml.presentation"
            "txt" -> "text/plain"

            "zip" -> "application/zip"
            "rar" -> "application/x-rar-compressed"
            "7z" -> "application/x-7z-compressed"

            "mp3" -> "audio/mpeg"
            "wav" -> "audio/x-wav"
            "ogg" -> "audio/ogg"
            "m4a" -> "audio/mp4"

            else -> MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(fileName.substringAfterLast('.', ""))
                ?: "application/octet-stream"
        }
    }

    /**
     * Returns the new item's content URI as a string, not a file path. It returns null when the
     * insert fails or when the copy throws an IOException.
     */
    private fun saveToMediaStoreDownloads(
        context: Context,
        stream: InputStream,
        fileName: String,
        type: FileType,
    ): String? {
        Timber.d("saveToMediaStoreDownloads: $fileName")
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(fileName))

            when (type) {
                FileType.IMAGE -> put(
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_PICTURES + "/${Config.APP_FOLDER_NAME}"
                )

                else -> put(
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_DOWNLOADS
                )
            }

            // IS_PENDING 1 hides the item from other apps until the copy finishes and the flag is
            // cleared below.
            put(MediaStore.MediaColumns.IS_PENDING, 1)
        }

        // The collection matches RELATIVE_PATH, so a Pictures path is inserted into the Images
        // collection and a Downloads path into the Downloads collection.
        val collection = when (type) {
            FileType.IMAGE -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            else -> MediaStore.Downloads.EXTERNAL_CONTENT_URI
        }

        val resolver = context.contentResolver
        val itemUri = resolver.insert(collection, values) ?: return null

        try {
            resolver.openOutputStream(itemUri)?.use { output ->
                stream.copyTo(output)
                output.flush()
            } ?: throw IOException("Cannot open download destination")

            // The values are cleared so the update changes only IS_PENDING and not the name, type
            // or path.
            values.clear()
            values.put(MediaStore.MediaColumns.IS_PENDING, 0)
            resolver.update(itemUri, values, null, null)

            return itemUri.toString()
        } catch (e: IOException) {
            // Removes the half-written pending row so no empty entry is left in the collection.
            resolver.delete(itemUri, null, null)
            Timber.w(e, "Download could not be completed")
            return null
        }
    }

    /**
     * Used below Android Q; writes directly into the public folder and returns the file's absolute
     * path.
     */
    private fun saveToPublicDownloadsLegacy(
        stream: InputStream,
        fileName: String,
        type: FileType,
    ): String? {
        Timber.d("saveToPublicDownloadsLegacy: $fileName")

        val baseDir = when (type) {
            FileType.IMAGE -> File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                Config.APP_FOLDER_NAME
            )
            else -> Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        }

        // A missing folder that cannot be created gives null before any file is opened.
        if (!baseDir.exists() && !baseDir.mkdirs()) {
            return null
        }

        val file = File(baseDir, fileName)
        // Rejects names that resolve outside baseDir, such as "../x".
        if (!isWithinDirectory(baseDir, file)) {
            Timber.w("Download destination is outside the target folder")
            return null
        }

        try {
            FileOutputStream(file).use { output ->
                stream.copyTo(output)
                output.flush()
            }

            return file.absolutePath
        } catch (e: IOException) {
            // Removes a partial file so a failed copy leaves nothing behind.
            file.delete()
            Timber.w(e, "Download could not be completed")
            return null
        }
    }


    /**
     * Compares canonical paths, so ".." segments and links are resolved first. The appended
     * separator requires a strict child, so a base of "/s/Download" does not accept
     * "/s/Download2/x", and a file equal to the base is rejected too.
     */
    private fun isWithinDirectory(baseDir: File, file: File): Boolean {
        val basePath = baseDir.canonicalFile.path
        val targetPath = file.canonicalFile.path
        return targetPath.startsWith(basePath + File.separator)
    }

    /**
     * downloadFileCompat calls these on the main thread, at most one per request. It calls neither
     * when the request is no longer current or the coroutine was cancelled.
     */
    interface DownloadCallback {
        fun onSuccess(path: String)
        fun onError(message: String)
    }


    /**
     * Download a file from a URL and save it to device storage
     *
     * @param url The URL of the file to download
     * @param fileName Base name of the saved file; a timestamp and an extension taken from the URL are appended
     * @param overwrite Passed on to the media transport download
     * @param context The context used for the media scan and the messages
     */
    suspend fun downloadFile(url: String, fileName: String, overwrite: Boolean, context: Context) {
        withContext(Dispatchers.IO) {
            try {
                // Create a directory in the Downloads folder
                val directory = File("${Environment.getExternalStorageDirectory().absolutePath}/Download")
                
                if (!directory.exists()) {
                    directory.mkdirs()
                }
                // The extension is the text after the last "_" up to any following "_". For
                // example, ".../abc_pdf?t=1" gives ".pdf", while a segment with no "_", such as
                // "photo.jpg", gives ".photo.jpg".
                val urlPart = url.split("?")[0]
                val subs = urlPart.substringAfterLast("/")
                val extension = "."+subs.substringAfterLast("_").substringBefore("_")


                // Create a file in the directory
                val timeStamp = System.currentTimeMillis()

                // The saved name is fileName, an underscore, the timestamp and the extension, for
                // example "report_1700.pdf".
                val file = File(directory, fileName+"_"+timeStamp+extension)
                if (!isWithinDirectory(directory, file)) {
                    throw IOException("Download destination is outside the target folder")
                }
                OpenIMMediaTransport.download(
                    url = url,
                    file = file,
                    skipUrlResolve = overwrite,
                )

                // Notify the media scanner about the new file
                val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                val contentUri = Uri.fromFile(file)
                mediaScanIntent.data = contentUri
                context.sendBroadcast(mediaScanIntent)

                // Show success message
                withContext(Dispatchers.Main) {

                    SnackbarToaster.showToast(
                        context,
                        context.getString(StringResources.download_successful),
                        SnackType.SUCCESS
                    )
                }

            } catch (e: Exception) {
                // Cancellation propagates to the caller, and any other failure is shown as a
                // failure toast on the main thread.
                if (e is CancellationException) throw e
                Timber.d("Download Exception: ${e.message}")
                withContext(Dispatchers.Main) {

                    SnackbarToaster.showToast(
                        context,
                        context.getString(StringResources.download_failed),
                        SnackType.ERROR
                    )
                }
            }
        }
    }
}
