/*
 * Streams media bytes to the player through OpenIMMediaTransport, turning each DataSpec's position
 * and length into an HTTP Range request. open fetches the response and checks that a partial reply
 * starts at the requested position; a full reply is read and discarded up to that position. open
 * also sets the remaining count, which read then counts down. close cancels the request, releases
 * the response and signals transfer end only after a successful open; open calls close on any
 * failure. mediaSource builds a player media source that uses this class for one URL.
 */
package com.meldatra.openim.bridge

import android.content.Context
import android.net.Uri

import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.BaseDataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource

import java.io.EOFException
import java.io.IOException

@UnstableApi
internal class OpenIMMediaDataSource(private val skipUrlResolve: Boolean = false) : BaseDataSource(true) {
    private var response: MediaHttpResponse? = null
    /**
     * A fresh token is made on every open, so cancelling it in close never touches a later
     * request.
     */
    private var cancellation: MediaRequestCancellation = MediaRequestCancellation()
    /**
     * Bytes still expected, or LENGTH_UNSET when unknown; 0 makes read report end of input.
     */
    private var remaining = C.LENGTH_UNSET.toLong()
    private var opened = false

    override fun open(dataSpec: DataSpec): Long {
        transferInitializing(dataSpec)
        cancellation = MediaRequestCancellation()
        val headers = dataSpec.httpRequestHeaders.toMutableMap()
        // Example: position 100 and length 50 give bytes=100-149, while position 100 with an unset
        // length gives the open-ended bytes=100-.
        if (dataSpec.position != 0L || dataSpec.length != C.LENGTH_UNSET.toLong()) {
            val end = if (dataSpec.length == C.LENGTH_UNSET.toLong()) "" else (dataSpec.position + dataSpec.length - 1).toString()
            headers["Range"] = "bytes=${dataSpec.position}-$end"
        }
        headers["Accept-Encoding"] = "identity"
        val opened = OpenIMMediaTransport.openAs(DiagnosticFailureRecorder.MediaKind.VIDEO, dataSpec.uri.toString(), skipUrlResolve, headers, cancellation)
        response = opened
        try {
            // A 206 partial reply must start at the requested offset, so a Content-Range of "bytes
            // 100-149/1000" parses to 100 and matches position 100.
            if (opened.statusCode == 206) {
                val contentRangeStart = opened.header("Content-Range")
                    ?.substringAfter("bytes ")
                    ?.substringBefore('-')
                    ?.toLongOrNull()
                if (contentRangeStart != dataSpec.position) throw IOException("Invalid media Content-Range")
            } else if (dataSpec.position > 0) {
                val source = opened.stream
                var remainingToSkip = dataSpec.position
                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                while (remainingToSkip > 0) {
                    val read = source.read(buffer, 0, minOf(buffer.size.toLong(), remainingToSkip).toInt())
                    if (read < 0) throw EOFException("Media seek beyond response")
                    remainingToSkip -= read
                }
            }
            remaining = when {
                dataSpec.length != C.LENGTH_UNSET.toLong() -> dataSpec.length
                // A full reply still counts the skipped prefix, so 1000 bytes opened at position
                // 100 leave 900.
                opened.contentLength >= 0 -> (opened.contentLength - if (opened.statusCode == 206) 0L else dataSpec.position).coerceAtLeast(0)
                else -> C.LENGTH_UNSET.toLong()
            }
            this.opened = true
            transferStarted(dataSpec)
            return remaining
        } catch (failure: Exception) {
            // opened is still false here, so close releases the response without signalling
            // transfer end.
            close()
            throw failure
        }
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        if (length == 0) return 0
        if (remaining == 0L) return C.RESULT_END_OF_INPUT
        // Caps each read at the remaining count so no bytes past the requested range are returned.
        val requested = if (remaining == C.LENGTH_UNSET.toLong()) length else minOf(length.toLong(), remaining).toInt()
        val source = response?.stream ?: throw IOException("Media source is closed")
        val count = source.read(buffer, offset, requested)
        if (count < 0) {
            // An early end is an error only while a known count is outstanding; with an unknown
            // length it is normal end of input.
            if (remaining > 0) throw EOFException("Incomplete media response")
            return C.RESULT_END_OF_INPUT
        }
        if (remaining != C.LENGTH_UNSET.toLong()) remaining -= count
        bytesTransferred(count)
        return count
    }

    override fun getUri(): Uri? = response?.url?.let { Uri.parse(it) }
    override fun getResponseHeaders(): Map<String, List<String>> = response?.headers.orEmpty()

    override fun close() {
        cancellation.cancel()
        response?.close()
        response = null
        if (opened) {
            opened = false
            transferEnded()
        }
    }

    companion object {
        fun mediaSource(
            context: Context,
            url: String,
            skipUrlResolve: Boolean = false
        ): MediaSource {
            // DefaultDataSource routes network URIs to this source and keeps its own handling for
            // local schemes.
            val factory = DefaultDataSource.Factory(context) {
                OpenIMMediaDataSource(skipUrlResolve)
            }
            return DefaultMediaSourceFactory(factory)
                .createMediaSource(MediaItem.fromUri(url))
        }
    }
}
