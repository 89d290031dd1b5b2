/*
 * Maps a MIME type and byte count to a MediaSize, then checks a list of sizes against a per-type
 * limit function and reports the first size over its limit.
 */
package com.meldatra.ui.share

import com.meldatra.core.entity.kotlin.MediaSize
import com.meldatra.core.utils.FileSizeVerdict
import com.meldatra.core.utils.FileUtils.FILE_TYPE

object MediaSizeHelper {

    fun findOverLimit(
        sizes: List<MediaSize>,
        limitOf: (FILE_TYPE) -> Number
    ): FileSizeVerdict.Exceeded? =
        sizes.firstNotNullOfOrNull { m ->
            val limit = limitOf(m.type).toLong()
            // A limit of 0 or below disables the check; with a limit of 100, 101 bytes gives
            // Exceeded but 100 does not.
            if (limit > 0 && m.bytes > limit) {
                FileSizeVerdict.Exceeded(m.type, m.bytes, limit)
            } else null
        }

    fun createMediaSize(mime: String?, sizeBytes: Long): MediaSize? {
        // Empty or negative sizes give null, so no MediaSize is built for them.
        if (sizeBytes <= 0) return null
        val fileType = when {
            mime == null -> FILE_TYPE.FILE
            mime.startsWith("image/") -> FILE_TYPE.IMAGE
            mime.startsWith("video/") -> FILE_TYPE.VIDEO
            mime.startsWith("audio/") -> FILE_TYPE.AUDIO
            else -> FILE_TYPE.FILE
        }
        return MediaSize(fileType, sizeBytes)
    }
}
