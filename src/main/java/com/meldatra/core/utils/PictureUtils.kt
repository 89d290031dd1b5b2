package com.meldatra.core.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import timber.log.Timber

/**
 * Picture helpers.
 */
object PictureUtils {

    /** Decodes the picture at [uri]; null when it cannot be read. */
    @JvmStatic
    fun loadBitmap(uri: Uri, context: Context): Bitmap? = try {
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
    } catch (e: Exception) {
        Timber.w(e, "PictureUtils: cannot decode %s", uri)
        null
    }
}
