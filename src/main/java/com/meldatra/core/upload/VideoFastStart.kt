/*
 * Remuxes an MP4/QuickTime-family video into a separate output file with the library, keeping the
 * image data. On success the source is deleted and the output returned; otherwise the output is
 * removed and the source kept.
 */
package com.meldatra.core.upload

import java.io.File
import net.ypresto.qtfaststart.QtFastStart
import timber.log.Timber

/**
 * 在影片上傳前處理 MP4/QuickTime metadata 放置順序。
 *
 * 在本機把 `moov` 前移，不重新編碼影像；若重新封裝未完成或失敗，就保留原檔。
 */
internal object VideoFastStart {
    val VIDEO_EXTENSIONS = setOf("mp4", "mov", "3gp", "3gpp", "m4v")
    val VIDEO_MIME_TYPES = setOf(
        "video/mp4",
        "video/quicktime",
        "video/3gpp",
        "video/3gpp2",
        "video/x-m4v"
    )

    fun isSupportedVideo(extension: String?, mimeType: String?): Boolean {
        // Either a matching extension or a matching MIME type is enough; both null gives false.
        return extension?.lowercase() in VIDEO_EXTENSIONS ||
            mimeType?.lowercase() in VIDEO_MIME_TYPES
    }

    fun remuxForFastStart(source: File, mimeType: String?, outputFile: File): File {
        if (!isSupportedVideo(source.extension, mimeType)) return source

        return try {
            // The source is deleted only after the remux reports success.
            if (QtFastStart.fastStart(source, outputFile)) {
                source.delete()
                outputFile
            } else {
                if (outputFile.exists()) outputFile.delete()
                source
            }
        } catch (t: Throwable) {
            Timber.w(t, "[VideoFastStart] remux 失敗，fallback 原檔: ${source.name}")
            if (outputFile.exists()) outputFile.delete()
            source
        }
    }
}
