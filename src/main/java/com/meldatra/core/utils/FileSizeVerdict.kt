/*
 * Reports whether a file fits its size limit before it is enqueued. For an oversize file it
 * supplies a localized message chosen by file type, carrying the limit in whole megabytes.
 */
package com.meldatra.core.utils

import android.content.Context
import androidx.annotation.StringRes
import com.meldatra.sdk.StringResources

/**
 * 入队前的文件大小裁决。
 */
sealed class FileSizeVerdict {

    /** 没超限。 */
    object Within : FileSizeVerdict()

    /**
     * 超了。maxSizeMb 由 maxSizeBytes / (1024*1024) 换算。
     */
    data class Exceeded(
            val fileType: FileUtils.FILE_TYPE,
            val fileSizeBytes: Long,
            val maxSizeBytes: Long
        ) : FileSizeVerdict() {

        /**
         * Integer division rounds down: 10,485,760 bytes gives 10, while 15,000,000 gives 14.
         */
        val maxSizeMb: Long get() = maxSizeBytes / (1024L * 1024L)

        @StringRes
        fun getMessageId(): Int = when (fileType) {
            FileUtils.FILE_TYPE.VIDEO -> StringResources.file_size_limit_exceeded_video
            // HEAD shares the image message.
            FileUtils.FILE_TYPE.IMAGE, FileUtils.FILE_TYPE.HEAD -> StringResources.file_size_limit_exceeded_image
            FileUtils.FILE_TYPE.AUDIO -> StringResources.file_size_limit_exceeded_audio
            FileUtils.FILE_TYPE.FILE -> StringResources.file_size_limit_exceeded_file
        }

        /**
         * maxSizeMb fills the string resource's format argument.
         */
        fun getMessage(context: Context): String = context.getString(getMessageId(), maxSizeMb)
    }

    companion object
}
