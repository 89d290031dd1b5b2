/*
 * Adapts MediaRangeReader to Android's MediaDataSource so platform media APIs can read a remote
 * URL by byte offset, with reads, size and close passed straight through.
 */
package com.meldatra.openim.bridge

import android.media.MediaDataSource

internal class OpenIMMediaMetadataSource(
    url: String,
    skipUrlResolve: Boolean = false
) : MediaDataSource() {
    private val reader = MediaRangeReader(url, skipUrlResolve)

    override fun readAt(position: Long, buffer: ByteArray, offset: Int, size: Int): Int {
        return reader.readAt(position, buffer, offset, size)
    }

    override fun getSize(): Long {
        return reader.size()
    }

    override fun close() {
        reader.close()
    }
}
