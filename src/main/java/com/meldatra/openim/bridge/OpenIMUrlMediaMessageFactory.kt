/*
 * Turns a media QuickReplyAttachment into an OpenIM message that refers to an existing URL. It
 * fills a FileElem or PictureInfo from the attachment's URL, name, size and dimensions. The image
 * MIME type comes from the file name's extension.
 */
package com.meldatra.openim.bridge

import com.meldatra.core.repository.contract.QuickReplyAttachment
import com.meldatra.core.repository.contract.QuickReplyType
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.models.FileElem
import io.openim.android.sdk.models.Message
import io.openim.android.sdk.models.PictureInfo

object OpenIMUrlMediaMessageFactory {
    fun create(type: QuickReplyType, attachment: QuickReplyAttachment): Message {
        return when (type) {
            // Callers must send TEXT replies some other way, because this always throws for them.
            QuickReplyType.TEXT -> throw IllegalArgumentException("text quick reply is not a media message")
            QuickReplyType.IMAGE -> {
                val picture = pictureInfo(attachment)
                // The same PictureInfo instance is passed for each of the three picture arguments.
                OpenIMClient.getInstance().messageManager.createImageMessageByURL("", picture, picture, picture)
            }
            QuickReplyType.FILE -> OpenIMClient.getInstance().messageManager.createFileMessageByURL(fileElem(attachment))
        }
    }

    internal fun fileElem(attachment: QuickReplyAttachment): FileElem =
        FileElem().apply {
            filePath = ""
            uuid = ""
            sourceUrl = attachment.fileUrl
            fileName = attachment.fileName
            fileSize = attachment.fileSize
        }

    internal fun pictureInfo(attachment: QuickReplyAttachment): PictureInfo =
        PictureInfo().apply {
            uuid = ""
            type = imageMimeType(attachment.fileName)
            size = attachment.fileSize
            // When the attachment has no dimensions, width and height fall back to 0.
            width = attachment.width ?: 0
            height = attachment.height ?: 0
            url = attachment.fileUrl
        }

    /**
     * The extension is taken after the last dot and lowercased, so "photo.PNG" gives image/png. A
     * name with no dot, or with an extension not listed, such as "a.tar.gz", gives image/jpeg.
     */
    private fun imageMimeType(fileName: String): String =
        when (fileName.substringAfterLast('.', "").lowercase()) {
            "png" -> "image/png"
            "gif" -> "image/gif"
            "webp" -> "image/webp"
            "bmp" -> "image/bmp"
            "heic" -> "image/heic"
            else -> "image/jpeg"
        }
}
