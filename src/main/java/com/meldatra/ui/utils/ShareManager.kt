/*
 * Shares app content through the Android share chooser. share turns each ShareItem's source into a
 * content URI: content URIs pass through, file URIs and existing paths go through FileProvider,
 * and http sources are downloaded into the cache when asked. It then sends plain text, one stream
 * or several streams, depending on how many URIs result. shareFiles can put a save-or-share sheet
 * before share, and shareBitmap and shareQRCode write a PNG into the same cache directory and
 * share its FileProvider URI. The object holds no mutable state, so each call works only on its
 * arguments and the app cache.
 */
package com.meldatra.ui.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.MimeTypeMap
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.meldatra.openim.bridge.OpenIMMediaTransport
import com.meldatra.sdk.StringResources
import java.io.File
import java.net.URI
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlinx.coroutines.withContext
import timber.log.Timber

object ShareManager {

    /**
     * Coarse category returned by getFileTypeFromName; getMimeTypeForFileType maps it to a default
     * MIME type.
     */
    enum class FileType { IMAGE, VIDEO, AUDIO, DOCUMENT, OTHER }


    /**
     * Builds and launches one chooser intent for items. Cancelling the calling coroutine throws
     * out of ensureActive, while a false shouldContinue returns quietly. Both are checked at the
     * start, before each item and just before the chooser opens, because downloads can make this
     * call long.
     */
    suspend fun share(
        context: Context,
        items: List<ShareItem>,
        asAttachmentForRemoteUrl: Boolean = false,
        chooserTitle: String = context.getString(StringResources.share_to),
        shouldContinue: () -> Boolean = { true }
    ) {
        currentCoroutineContext().ensureActive()
        if (!shouldContinue()) return
        Timber.d("ShareManager.share: items=$items, asAttachmentForRemoteUrl=$asAttachmentForRemoteUrl")

        if (items.isEmpty()) {
            Timber.d("ShareManager.share: No items to share")
            return
        }

        // Text is gathered from every item, including items whose source also yields a file, so a
        // caption goes along with the stream as EXTRA_TEXT.
        val textParts = items.mapNotNull { it.text() }
        Timber.d("ShareManager.share: texts=$textParts")

        val contentUris = buildList {
            for (item in items) {
                currentCoroutineContext().ensureActive()
                // This return leaves share itself, not just the loop, because buildList takes an
                // inline lambda; no intent is launched.
                if (!shouldContinue()) return
                val source = item.source()
                Timber.d("ShareManager.share: processing source=$source")

                // An item with no source still adds its text above, so an item with text only ends
                // up in the plain-text branch.
                if (source.isNullOrBlank()) {
                    Timber.w("ShareManager.share: source is null or blank")
                    continue
                }

                val uri = when {
                    // A content URI is used as given, with no FileProvider step.
                    source.startsWith("content://") -> {
                        Timber.d("ShareManager.share: content:// URI")
                        Uri.parse(source)
                    }
                    source.startsWith("file://") -> {
                        Timber.d("ShareManager.share: file:// URI")
                        // File(URI) needs an absolute file URI; if it rejects the value, the
                        // exception leaves share, because only the toContentUri call is guarded.
                        toContentUri(context, File(URI(source)))
                    }
                    // Any source beginning with http, https included, lands here. Without
                    // asAttachmentForRemoteUrl no URI is made, and the URL is added to the text
                    // further down instead.
                    source.startsWith("http") || source.startsWith("https") -> {
                        Timber.d("ShareManager.share: http(s) URL")
                        if (asAttachmentForRemoteUrl) {
                            // A failed download gives null, so this item adds no stream and is
                            // logged below, while the loop goes on with the other items.
                            downloadToCache(context, source, item.title(), item.asAttachment())?.let {
                                Timber.d("ShareManager.share: downloaded to $it")
                                toContentUri(context, it)
                            }
                        } else null
                    }
                    else -> {
                        Timber.d("ShareManager.share: local file path")
                        // Anything else is treated as a plain filesystem path and is shared only
                        // if the file exists.
                        val file = File(source)
                        if (file.exists()) {
                            Timber.d("ShareManager.share: file exists at $source")
                            toContentUri(context, file)
                        } else {
                            Timber.w("ShareManager.share: file does not exist at $source")
                            null
                        }
                    }
                }

                if (uri != null) {
                    Timber.d("ShareManager.share: adding URI $uri")
                    add(uri)
                } else {
                    Timber.w("ShareManager.share: failed to create URI for source=$source")
                }
            }
        }

        val finalTextParts = if (asAttachmentForRemoteUrl) {
            textParts
        } else {
            textParts + items.mapNotNull {
                it.source()?.takeIf { source -> source.startsWith("http") || source.startsWith("https") }
            }
        }

        Timber.d("ShareManager.share: finalTexts=$finalTextParts, fileUris.size=${contentUris.size}")

        // Branch order matters: text-only sharing is chosen only when no URI was built. With
        // neither URIs nor text, the else branch just logs and no chooser is shown.
        when {
            contentUris.isEmpty() && finalTextParts.isNotEmpty() -> {
                Timber.d("ShareManager.share: sharing as text")
                val sendIntent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, finalTextParts.joinToString("\n"))
                }
                // Checked again after all downloads, so a caller that has stopped in the meantime
                // gets no chooser.
                currentCoroutineContext().ensureActive()
                if (shouldContinue()) {
                    context.startActivity(Intent.createChooser(sendIntent, chooserTitle))
                }
            }
            contentUris.size == 1 -> {
                Timber.d("ShareManager.share: sharing single file")
                val uri = contentUris.first()
                val item = items.first()
                // The item's own MIME type wins. Otherwise getSmartMimeType asks the
                // ContentResolver first and then the source's extension.
                val detectedMimeType = item.mimeType() ?: getSmartMimeType(context, uri, item.source())
                Timber.d("ShareManager.share: mimeType=$detectedMimeType, uri=$uri")

                val shareIntent = Intent(Intent.ACTION_SEND).apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_STREAM, uri)
                    if (finalTextParts.isNotEmpty()) putExtra(Intent.EXTRA_TEXT, finalTextParts.joinToString("\n"))
                    item.title()?.takeIf { it.isNotBlank() }?.let { putExtra(Intent.EXTRA_TITLE, it) }
                    type = normalizeMimeType(detectedMimeType) ?: "*/*"
                    // Grants the chosen app read access to the FileProvider URI; without it the
                    // target cannot open the stream.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                currentCoroutineContext().ensureActive()
                if (shouldContinue()) {
                    context.startActivity(Intent.createChooser(shareIntent, chooserTitle))
                }
            }
            contentUris.size > 1 -> {
                Timber.d("ShareManager.share: sharing multiple files")
                val multipleIntent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
                    action = Intent.ACTION_SEND_MULTIPLE
                    // putParcelableArrayListExtra takes an ArrayList, so the built list is copied
                    // into one.
                    putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(contentUris))
                    if (finalTextParts.isNotEmpty()) putExtra(Intent.EXTRA_TEXT, finalTextParts.joinToString("\n"))
                    type = "*/*"
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                currentCoroutineContext().ensureActive()
                if (shouldContinue()) {
                    context.startActivity(Intent.createChooser(multipleIntent, chooserTitle))
                }
            }
            else -> {
                Timber.d("ShareManager.share: no content to share")
            }
        }
    }

    /**
     * Shares [items] as files, like [share] with remote sources downloaded. With [showSaveToLocalOption]
     * a sheet first offers saving them to the device, which runs [callback], beside sharing to an app.
     */
    suspend fun shareFiles(
        context: Context,
        items: List<ShareItem>,
        showSaveToLocalOption: Boolean = false,
        callback: () -> Unit = {},
    ) {
        // With the sheet, the coroutine suspends until the user reacts. Index 0 (save) equals
        // SAVE_TO_LOCAL and 1 equals SHARE_TO, matching the order of options. Cancelling the sheet
        // resumes with -1, which matches neither branch, so nothing happens.
        val choice = if (!showSaveToLocalOption) SHARE_TO else suspendCancellableCoroutine { continuation ->
            val options = arrayOf(context.getString(StringResources.save), context.getString(StringResources.share_to))
            val sheet = AlertDialog.Builder(context)
                .setItems(options) { _, which -> continuation.resume(which) }
                .setOnCancelListener { continuation.resume(-1) }
                .show()
            // If the caller's coroutine is cancelled while the sheet is open, the sheet is
            // dismissed so it does not stay on screen.
            continuation.invokeOnCancellation { sheet.dismiss() }
        }
        when (choice) {
            SAVE_TO_LOCAL -> callback()
            // asAttachmentForRemoteUrl is true, so remote sources are downloaded and shared as
            // files, using share's default chooser title and shouldContinue.
            SHARE_TO -> share(context, items, asAttachmentForRemoteUrl = true)
        }
    }

    /**
     * Indexes into the options array built in shareFiles; reordering that array means changing
     * these too.
     */
    private const val SAVE_TO_LOCAL = 0
    private const val SHARE_TO = 1

    /**
     * Writes bitmap as a PNG named with the current millisecond into the share cache, then
     * launches a chooser for it, adding text only when it is not blank.
     */
    fun shareBitmap(
        context: Context,
        bitmap: Bitmap,
        text: String?,
        chooserTitle: String?
    ) {
        // Errors are logged and rethrown, so the caller still sees failures such as the
        // RuntimeException from saveBitmapToCache.
        try {
            Timber.d("ShareManager.shareBitmap: starting bitmap sharing")
            val imageUri = saveBitmapToCache(context, bitmap, "shared_${System.currentTimeMillis()}.png")
            
            val shareIntent = Intent().apply {
                action = Intent.ACTION_SEND
                type = "image/png"
                putExtra(Intent.EXTRA_STREAM, imageUri)
                if (!text.isNullOrBlank()) {
                    putExtra(Intent.EXTRA_TEXT, text)
                }
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            
            // A null title falls back to the generic share_to string.
            val title = chooserTitle ?: context.getString(StringResources.share_to)
            context.startActivity(Intent.createChooser(shareIntent, title))
            Timber.d("ShareManager.shareBitmap: share intent launched successfully")
            
        } catch (e: Exception) {
            Timber.e(e, "ShareManager.shareBitmap: failed to share bitmap")
            throw e
        }
    }

    /**
     * Screenshots rootView with viewsToHide taken out, then shares the image the same way
     * shareBitmap does, with a QR-specific default chooser title.
     */
    fun shareQRCode(
        context: Context,
        rootView: View,
        viewsToHide: List<View>,
        text: String?,
        chooserTitle: String?
    ) {
        try {
            Timber.d("ShareManager.shareQRCode: starting QR code sharing")
            

            // Captured synchronously from the current drawing of rootView, so the view must
            // already be laid out with a non-zero size.
            val qrCodeBitmap = captureViewBitmap(rootView, viewsToHide)
            Timber.d("ShareManager.shareQRCode: screenshot captured, bitmap size=" + qrCodeBitmap.width + "" + qrCodeBitmap.height)
            val imageUri = saveBitmapToCache(context, qrCodeBitmap, "qr_code_${System.currentTimeMillis()}.png")
            Timber.d("ShareManager.shareQRCode: bitmap saved to cache, uri=$imageUri")

            val shareIntent = Intent().apply {
                action = Intent.ACTION_SEND
                type = "image/png"
                putExtra(Intent.EXTRA_STREAM, imageUri)
                if (!text.isNullOrBlank()) {
                    putExtra(Intent.EXTRA_TEXT, text)
                }
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            
            val title = chooserTitle ?: context.getString(StringResources.share_qr_code)
            context.startActivity(Intent.createChooser(shareIntent, title))
            Timber.d("ShareManager.shareQRCode: share intent launched successfully")
            
        } catch (e: Exception) {
            Timber.e(e, "ShareManager.shareQRCode: failed to share QR code")
            throw e
        }
    }

    /**
     * Converts a file to a content URI using FileProvider.
     * Returns null if the URI cannot be created.
     */
    private fun toContentUri(context: Context, file: File): Uri? =
        try {
            // The authority must equal the FileProvider declared for this package. getUriForFile
            // throws for a file outside the provider's configured paths; here that becomes null,
            // so share skips the item.
            val authority = "${context.packageName}.fileProvider"
            Timber.d("ShareManager.toContentUri: authority=$authority, file=${file.absolutePath}")
            FileProvider.getUriForFile(context, authority, file)
        } catch (ex: Exception) {
            Timber.e(ex, "ShareManager.toContentUri: failed to create content URI for file=${file.absolutePath}")
            null
        }

    /**
     * Resolve content type (MIME type) for a content URI using ContentResolver.
     */
    private fun resolveContentType(context: Context, uri: Uri): String? =
        try {
            // For a FileProvider URI the provider derives the type from the file name's extension;
            // a null result sends getSmartMimeType on to the URL.
            context.contentResolver.getType(uri).also {
                Timber.d("ShareManager.resolveType: uri=$uri, type=$it")
            }
        } catch (e: Exception) {
            Timber.e(e, "ShareManager.resolveType: failed to resolve type for uri=$uri")
            null
        }

    /**
     * MIME type detection with fallback strategies.
     * Priority:
     * 1. ContentResolver
     * 2. Extension of the original URL
     * 3. null (will use wildcard later)
     */
    private fun getSmartMimeType(
        context: Context,
        uri: Uri,
        originalSource: String?
    ): String? {
        Timber.d("ShareManager.getSmartMimeType: uri=$uri, url=$originalSource")
        
        // 1. Try ContentResolver first
        val resolverType = resolveContentType(context, uri)
        // application/octet-stream counts as unknown because FileProvider reports it for
        // extensions it cannot map. For example, a cached download without an extension gives it,
        // so the original URL's extension is tried next.
        if (!resolverType.isNullOrBlank() && resolverType != "application/octet-stream") {
            Timber.d("ShareManager.getSmartMimeType: detected from ContentResolver: $resolverType")
            return resolverType
        }
        
        // 2. Fall back to the extension of the original URL
        val urlMimeType = getMimeTypeFromUrl(originalSource)
        if (!urlMimeType.isNullOrBlank()) {
            Timber.d("ShareManager.getSmartMimeType: detected from URL: $urlMimeType")
            return urlMimeType
        }
        
        Timber.w("ShareManager.getSmartMimeType: could not detect MIME type")
        return null
    }

    /**
     * Runs on the IO dispatcher and returns the saved file, or null on any failure other than
     * cancellation. The name comes from fileName, else the URL's last segment, else a timestamp,
     * and is then cleaned by buildFileName. The same name always maps to the same target path in
     * cache_file.
     */
    suspend fun downloadToCache(
        context: Context,
        url: String,
        fileName: String?,
        asAttachment: Boolean
    ): File? = withContext(Dispatchers.IO) {
        runCatching {
            Timber.d("ShareManager.downloadToCache: downloading from $url")
            val suggestedName =
                fileName?.takeIf { it.isNotBlank() } ?: url.substringAfterLast('/').ifBlank { "shared_${System.currentTimeMillis()}" }
            val cacheFileName = buildFileName(suggestedName)
            // cache_file is also used by saveBitmapToCache, so the FileProvider paths must cover
            // it for toContentUri to succeed on the result.
            val shareDir = File(context.cacheDir, "cache_file")
            shareDir.mkdirs()
            val target = File(shareDir, cacheFileName)
            Timber.d("ShareManager.downloadToCache: saving to ${target.absolutePath}")
            OpenIMMediaTransport.download(url, target, asAttachment)
            Timber.d("ShareManager.downloadToCache: download completed successfully")
            target
        }.getOrElse { e ->
            if (e is CancellationException) throw e
            Timber.e(e, "ShareManager.downloadToCache: failed to download from $url")
            null
        }
    }

    /**
     * Maps a file name's extension to a FileType:
     * - jpg/jpeg, png, gif, tiff/tif, webp, bmp, svg -> IMAGE
     * - mp4, webm, mov, avi, mkv, wmv, flv, m4v, 3gp, ogv -> VIDEO
     * - mp3, wav, flac, ogg, oga, aac, m4a, wma -> AUDIO
     * - pdf, doc, docx, xls, xlsx, ppt, pptx, rtf, txt, odt, ods, odp, zip, rar, 7z, tar, gz -> DOCUMENT
     * - anything else -> OTHER
     */
    fun getFileTypeFromName(fileName: String): FileType {
        Timber.d("ShareManager.getFileTypeFromName: fileName=$fileName")
        // Only the text after the last dot counts, lowercased. "Report.PDF" gives "pdf" and
        // DOCUMENT, while a name with no dot gives an empty extension and OTHER.
        val rawExtension = fileName.substringAfterLast('.', "").lowercase()
        Timber.d("ShareManager.getFileTypeFromName: original extension=$rawExtension")
        
        // If the extension matches the pattern, look for a known extension in the part before it
        val extension = if (rawExtension.matches(Regex(""))) {
            val parts = fileName.split(*charArrayOf())
            // getOrNull covers a split with fewer than two pieces, where size - 2 is negative;
            // then the raw extension is kept.
            val knownExt = parts.getOrNull(parts.size - 2)?.lowercase()
            if (knownExt != null && isKnownFileExtension(knownExt)) {
                Timber.d("ShareManager.getFileTypeFromName: cleaned extension from " + rawExtension + "" + knownExt)
                knownExt
            } else rawExtension
        } else rawExtension
        
        Timber.d("ShareManager.getFileTypeFromName: final extension=$extension")
        
        return when (extension) {
            // Images
            "jpg", "jpeg", "png", "gif", "tiff", "tif", "webp", "bmp", "svg" -> FileType.IMAGE
            // Videos
            "mp4", "webm", "mov", "avi", "mkv", "wmv", "flv", "m4v", "3gp", "ogv" -> FileType.VIDEO
            // Audio
            "mp3", "wav", "flac", "ogg", "oga", "aac", "m4a", "wma" -> FileType.AUDIO
            // Documents and archives
            "pdf", "doc", "xls", "ppt", "docx", "pptx", "xlsx", "rtf", "txt",
            "zip", "rar", "7z", "tar", "gz",
            "odt", "ods", "odp" -> FileType.DOCUMENT
            else -> {
                Timber.w("ShareManager.getFileTypeFromName: unknown extension '$extension', defaulting to OTHER")
                FileType.OTHER
            }
        }
    }
    
    /**
     * Checks if a string is a known file extension
     */
    private fun isKnownFileExtension(ext: String): Boolean {
        // The check is case-insensitive because ext is lowercased before the lookup; the set is
        // rebuilt on each call.
        val knownExtensions = setOf(
            "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", ""
        )
        return ext.lowercase() in knownExtensions
    }

    /**
     * Fallback MIME type for an extension, used when MimeTypeMap has none.
     */
    private fun getMimeTypeForExtension(extension: String): String? =
        when (extension) {
            "7z" -> "application/x-7z-compressed"
            "3gp" -> "video/3gpp"
            "flv" -> ""
            "m4v" -> "video/x-m4v"
            "mkv" -> "video/x-matroska"
            "oga" -> "audio/ogg"
            "ogv" -> "video/ogg"
            "rar" -> "application/x-rar-compressed"
            "svg" -> "image/svg+xml"
            "tif", "tiff" -> "image/tiff"
            "wmv" -> ""
            "docx" -> "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
            "flac" -> "audio/flac"
            "pptx" -> "application/vnd.openxmlformats-officedocument.presentationml.presentation"
            "webm" -> ""
            "webp" -> ""
            "xlsx" -> "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
            else -> null
        }

    /**
     * Extracts the file extension from a URL and returns the matching MIME type.
     * If the extension matches the pattern, the part of the last path segment before it
     * is used instead when it is a known extension.
     *
     * @param url The URL string
     * @return The MIME type, or null if it cannot be determined
     */
    fun getMimeTypeFromUrl(url: String?): String? {
        if (url.isNullOrBlank()) return null
        return try {
            // Extract file extension from URL
            val rawExtension = url.substringAfterLast('.', "").lowercase()
            if (rawExtension.isBlank()) return null
            
            Timber.d("ShareManager.getMimeTypeFromUrl: url=$url, extension=$rawExtension")
            
            // If the extension matches the pattern, look for a known extension in the last path segment
            val cleanedExtension = if (rawExtension.matches(Regex(""))) {
                val pathSegments = url.substringAfterLast('/').split(*charArrayOf())
                // Only the last path segment is split here, while getFileTypeFromName splits the
                // whole name; getOrNull again guards a split with fewer than two pieces.
                val knownExt = pathSegments.getOrNull(pathSegments.size - 2)?.lowercase()
                if (knownExt != null && isKnownUrlExtension(knownExt)) {
                    Timber.d("ShareManager.getMimeTypeFromUrl: cleaned extension from " + rawExtension + "" + knownExt)
                    knownExt
                } else rawExtension
            } else rawExtension
            
            // Try Android's MimeTypeMap first, then the fallback table
            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(cleanedExtension)
                ?: getMimeTypeForExtension(cleanedExtension)
            
            Timber.d("ShareManager.getMimeTypeFromUrl: finalMimeType=$mimeType")
            mimeType
        } catch (e: Exception) {
            // Any exception in the lookup is logged and turned into null, so getSmartMimeType
            // treats it as no type found.
            Timber.e(e, "ShareManager.getMimeTypeFromUrl: failed to get MIME type for url=$url")
            null
        }
    }
    
    /**
     * Checks if a string is a known file extension in a URL
     */
    private fun isKnownUrlExtension(ext: String): Boolean {
        // The same case-insensitive membership check as isKnownFileExtension, used by
        // getMimeTypeFromUrl.
        val knownExtensions = setOf(
            "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", ""
        )
        return ext.lowercase() in knownExtensions
    }

    private fun normalizeMimeType(mime: String?): String? {
        if (mime.isNullOrBlank()) return null
        return when {
            mime.startsWith("image/") -> when (mime) {
                "image/jpeg", "image/jpg" -> "image/jpeg"
                "image/png" -> "image/png"
                "image/gif" -> "image/gif"
                "" -> ""
                "image/svg+xml" -> "image/svg+xml"
                "image/tiff", "image/tif" -> "image/tiff"
                "image/bmp" -> "image/bmp"
                else -> "image/*"
            }
            mime.startsWith("video/") -> when (mime) {
                "video/mp4" -> "video/mp4"
                "" -> ""
                "video/avi" -> "video/avi"
                "video/x-matroska" -> "video/x-matroska"
                "video/quicktime" -> "video/quicktime"
                "" -> ""
                "" -> ""
                "video/x-m4v" -> "video/x-m4v"
                "video/3gpp" -> "video/3gpp"
                "video/ogg" -> "video/ogg"
                else -> "video/*"
            }
            mime.startsWith("audio/") -> when (mime) {
                "audio/mpeg" -> "audio/mpeg"
                "audio/wav" -> "audio/wav"
                "audio/flac" -> "audio/flac"
                "audio/aac" -> "audio/aac"
                "audio/ogg" -> "audio/ogg"
                "" -> ""
                "audio/mp4" -> "audio/mp4"
                else -> "audio/*"
            }
            mime.startsWith("application/") -> {
                // Preserve specific application types
                mime
            }
            mime.startsWith("text/") -> {
                // Preserve text types
                mime
            }
            else -> mime
        }
    }

    /**
     * Gets default MIME type for file type
     */
    fun getMimeTypeForFileType(fileType: FileType): String? = when (fileType) {
        // One default per category; DOCUMENT and OTHER both get application/octet-stream, so a
        // document's real type is not recovered here.
        FileType.IMAGE -> "image/jpeg"
        FileType.VIDEO -> "video/mp4"
        FileType.AUDIO -> "audio/mpeg"
        FileType.DOCUMENT -> "application/octet-stream"
        FileType.OTHER -> "application/octet-stream"
    }

    /**
     * Worked example: "dir/my:report?.pdf" keeps "my:report?.pdf" and becomes "my_report_.pdf",
     * with base "my_report_" and suffix ".pdf". A name of ".pdf" has a blank base and becomes
     * "shared_<millis>.pdf". A name without a dot keeps no suffix, because substringBeforeLast
     * returns the whole string.
     */
    private fun buildFileName(original: String): String {
        // Keep the last path segment, clean it up, enforce length on the name and keep its extension
        val queryless = original.substringAfterLast('/')
        val noBackslashes = queryless.replace("\\", "_")
        // Control characters are removed, not replaced, so they shorten the name.
        val printable = noBackslashes.replace(Regex("\\p{Cntrl}"), "")
        val replaced = printable.replace(Regex("""[/\\:*?"<>|]"""), "_")
        val collapsed = replaced.trim()
        val nameWithoutExt = collapsed.substringBeforeLast('.')
        val fallback = if (nameWithoutExt.isBlank()) "shared_${System.currentTimeMillis()}" else nameWithoutExt
        // Only the base is capped at 120 characters, and the suffix is appended in full. The
        // suffix is cut from collapsed at the length of the original base, so it still starts at
        // the last dot when the fallback name is used.
        return fallback.take(120) + collapsed.substring(nameWithoutExt.length)
    }

    /**
     * Writes the bitmap as PNG into the cache_file directory that downloads use, and returns its
     * URI under the same authority as toContentUri. The quality of 100 is ignored because PNG is
     * lossless. Failures are wrapped in a RuntimeException that keeps the cause, whereas
     * toContentUri returns null.
     */
    private fun saveBitmapToCache(context: Context, bitmap: Bitmap, fileName: String): Uri {

        val cacheDir = File(context.cacheDir, "cache_file") .apply { mkdirs() }
        val file = File(cacheDir, fileName)
        
        try {
            // use closes the stream before the URI is made, and also when compress throws.
            file.outputStream().use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            }
            
            return FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileProvider",
                file
            )
        } catch (e: Exception) {
            Timber.e(e, "ShareManager.saveBitmapToCache: failed to save bitmap to cache")
            throw RuntimeException("Failed to save bitmap to cache", e)
        }
    }

    /**
     * Captures a screenshot of the given view as a Bitmap.
     * Useful for sharing QR codes or other UI elements as images.
     *
     * @param rootView The view to capture
     * @param viewsToHide Views to temporarily hide during capture
     * @return Bitmap containing the screenshot
     */
    fun captureViewBitmap(rootView: View, viewsToHide: List<View>): Bitmap {
        // Temporarily hide specified views (e.g., close button)
        val hiddenViews = mutableListOf<View>()
        // Only views not already GONE are hidden and recorded, so a view the caller had set GONE
        // is left GONE afterwards.
        viewsToHide.forEach { viewToHide ->
            if (viewToHide.visibility != View.GONE) {
                hiddenViews.add(viewToHide)
                viewToHide.visibility = View.GONE
            }
        }
        
        // The finally block restores the hidden views even if the capture throws, for example when
        // a view with no size has no drawing cache.
        try {
            // Force invalidate to ensure fresh drawing
            rootView.post {
                rootView.invalidate()
            }
            
            // Enabling the drawing cache makes the view render into a cache bitmap; createBitmap
            // builds the returned bitmap from it before the cache is turned off again.
            rootView.isDrawingCacheEnabled = true
            val bitmap = Bitmap.createBitmap(rootView.drawingCache)
            rootView.isDrawingCacheEnabled = false
            return bitmap
        } finally {
            // Restore hidden views
            hiddenViews.forEach { it.visibility = View.VISIBLE }
        }
    }
}
