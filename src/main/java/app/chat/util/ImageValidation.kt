package app.chat.util

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import timber.log.Timber

/**
 * Validates if this URI represents a supported image format
 * @param context The application context
 * @return true if the image format is supported, false otherwise
 */
fun Uri.isValidImageUri(context: Context): Boolean {
    val uri = this
    val supportedExtensions = setOf("jpg", "jpeg", "png", "gif", "webp")
    // At each stage the deny-list is checked before the allow-list. So a listed unsupported type
    // is rejected before any later stage runs.
    val unsupportedExtensions = setOf("tiff", "tif", "bmp", "heic", "heif")
    
    // Get file extension from URI
    val fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())?.lowercase()
    Timber.d("ImageValidation: Extension from URL: $fileExtension")
    
    // First check if it's an unsupported format
    if (fileExtension != null && unsupportedExtensions.contains(fileExtension)) {
        Timber.d("ImageValidation: Invalid extension: $fileExtension")
        return false
    }
    
    // Then check if it's a supported format
    if (fileExtension != null && supportedExtensions.contains(fileExtension)) {
        Timber.d("ImageValidation: Valid extension: $fileExtension")
        return true
    }
    
    // Try to get extension from file path
    val path = uri.lastPathSegment
    // With no dot, the whole segment is returned and is compared as is.
    val extensionFromPath = path?.substringAfterLast('.')?.lowercase()
    Timber.d("ImageValidation: Extension from path: $extensionFromPath")
    
    // Check unsupported extensions from path
    if (extensionFromPath != null && unsupportedExtensions.contains(extensionFromPath)) {
        Timber.d("ImageValidation: Invalid path extension: $extensionFromPath")
        return false
    }
    
    // Check supported extensions from path
    if (extensionFromPath != null && supportedExtensions.contains(extensionFromPath)) {
        Timber.d("ImageValidation: Valid path extension: $extensionFromPath")
        return true
    }
    
    // Try to get MIME type
    try {
        // The resolver may return null or throw. Either case leaves the format undetermined.
        val mimeType = context.contentResolver.getType(uri)
        Timber.d("ImageValidation: MIME type: $mimeType")
        
        if (mimeType != null) {
            // Check for unsupported MIME types
            val unsupportedMimeTypes = setOf(
                "image/tiff", "image/x-tiff",
                "image/bmp", "image/x-ms-bmp",
                "image/heic", "image/heif"
            )
            
            if (unsupportedMimeTypes.contains(mimeType)) {
                Timber.d("ImageValidation: Unsupported MIME type: $mimeType")
                return false
            }
            
            // Check for supported MIME types
            if (mimeType.startsWith("image/")) {
                Timber.d("ImageValidation: Valid MIME type: $mimeType")
                return true
            }
        }
    } catch (e: Exception) {
        Timber.d(e, "ImageValidation: Error getting MIME type")
    }
    
    // If we can't determine the format definitively, reject it
    Timber.d("ImageValidation: Cannot determine image format, rejecting")
    // Anything undetermined is rejected, never assumed to be an image.
    return false
}
