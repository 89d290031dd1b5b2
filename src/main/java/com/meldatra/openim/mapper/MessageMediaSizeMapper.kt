package com.meldatra.openim.mapper

import com.meldatra.core.entity.kotlin.MediaSize
import com.meldatra.core.utils.FileUtils.FILE_TYPE
import io.openim.android.sdk.models.Message

/** The media type and byte size of an IM message, for the file size limits of forwarding. */
object MessageMediaSizeMapper {
    private const val PICTURE = 102
    private const val VOICE = 103
    private const val VIDEO = 104
    private const val FILE = 105

    /** Null for anything that is not a picture, voice, video or file message with a known size. */
    fun sizeOf(message: Any?): MediaSize? {
        val msg = message as? Message ?: return null
        val (type, bytes) = when (msg.contentType) {
            PICTURE -> FILE_TYPE.IMAGE to (msg.pictureElem?.sourcePicture?.size ?: 0L)
            VOICE -> FILE_TYPE.AUDIO to (msg.soundElem?.dataSize ?: 0L)
            VIDEO -> FILE_TYPE.VIDEO to (msg.videoElem?.videoSize ?: 0L)
            FILE -> FILE_TYPE.FILE to (msg.fileElem?.fileSize ?: 0L)
            else -> return null
        }
        return if (bytes > 0L) MediaSize(type, bytes) else null
    }
}
