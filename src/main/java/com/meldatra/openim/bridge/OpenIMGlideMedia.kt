package com.meldatra.openim.bridge

import android.content.Context
import java.io.File

/**
 * What GlideUtil hands to Glide for IM media: a local file when the image is on this device
 * (a path or a sender's own picked file), otherwise the remote URL.
 */
object OpenIMGlideMedia {

    /**
     * The load model for [url]: an absolute path loads as a file, anything else (a remote URL, a
     * content or resource URI) as given; Glide's disk cache keeps remote images when [localCache].
     */
    fun model(context: Context, url: String?, localCache: Boolean, isVideo: Boolean = false): Any? {
        if (url.isNullOrEmpty()) return url
        if (!OpenIMMediaTransport.isRemote(url) && url.startsWith("/")) return File(url)
        return url
    }

    /**
     * The sender's own picture: its picked local file while it is still readable, else the
     * uploaded URL.
     */
    fun senderModel(context: Context, ref: ChatImageLocalRef): Any? {
        ref.sourcePath?.takeIf { it.isNotEmpty() }?.let { path ->
            val file = File(path)
            if (file.canRead()) return file
        }
        return model(context, ref.remoteUrl, localCache = true)
    }

    /** The sender's picture was stored in the chat image cache when it was picked. */
    fun isChatPicturePreheated(sendID: String, clientMsgID: String): Boolean =
        ChatImageCache.isPreheated(sendID, clientMsgID)
}
