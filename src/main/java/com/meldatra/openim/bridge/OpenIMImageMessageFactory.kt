/*
 * Builds an SDK image message from a local file path and throws IOException unless the SDK set the
 * image content type and a source picture. It then stamps the file's byte size onto the source,
 * big and snapshot pictures and warms the local image cache for the message.
 */
package com.meldatra.openim.bridge

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.models.Message

import java.io.File
import java.io.IOException

internal object OpenIMImageMessageFactory {
    /**
     * Returns null only when the SDK yields no message; every check that fails afterwards throws
     * instead.
     */
    fun createFromFullPath(imagePath: String): Message? {
        val message = OpenIMClient.getInstance().messageManager.createImageMessageFromFullPath(imagePath)
            ?: return null
        val source = message.pictureElem?.sourcePicture
        // 102 is the SDK's image content type
        if (message.contentType != 102 || source == null) {
            throw IOException("SDK image message has no source picture metadata")
        }
        val sourcePath = java.io.File(imagePath)
        if (!sourcePath.isFile) throw IOException("Image source is not a file")
        val fileSize = sourcePath.inputStream().use { it.channel.size() }
        if (fileSize <= 0L) throw IOException("Image source is empty")
        source.size = fileSize
        message.pictureElem.bigPicture?.size = fileSize
        message.pictureElem.snapshotPicture?.size = fileSize
        ChatImageCache.preheatLocal(message.sendID ?: "", message.clientMsgID ?: "", sourcePath)
        return message
    }
}
