/*
 * Serves random reads of a remote media resource by fetching fixed-size byte ranges through the
 * injected open function, keeping recent pages in a small cache. readAt splits each request into
 * page-aligned pieces, and page fetches or reuses each one, learning the total length from the
 * response. size() fetches the first page when the length is still unknown. close only sets the
 * shared cancellation, so any later read or size call throws.
 */
package com.meldatra.openim.bridge

import java.io.Closeable
import java.io.IOException

private class Pages : LinkedHashMap<Long, ByteArray>(4, .75f, true) {
    /**
     * Access order plus this rule makes an LRU cache: adding a fourth page evicts the least
     * recently read one.
     */
    override fun removeEldestEntry(eldest: Map.Entry<Long, ByteArray>?) = size > 3
}

class MediaRangeReader(
    private val url: String,
    private val skipUrlResolve: Boolean,
    private val open: (String, Boolean, Map<String, String>, MediaRequestCancellation) -> MediaHttpResponse = { target, skipResolve, headers, cancellation ->
        OpenIMMediaTransport.openAs(DiagnosticFailureRecorder.MediaKind.VIDEO, target, skipResolve, headers, cancellation)
    },
    private val pageSize: Int = 1 shl 18,
    private val maxReadBytes: Long = 8L shl 20
) : Closeable {
    private val cancellation = MediaRequestCancellation()
    private val pages = Pages()
    // Total resource length in bytes; -1 until a response reveals it.
    private var size = -1L
    // Bytes downloaded so far, counted against maxReadBytes; cache hits don't add to it.
    private var fetched = 0L

    @Throws(IOException::class)
    private fun page(start: Long): ByteArray {
        cancellation.check()
        pages[start]?.let { return it }
        if (size >= 0 && start >= size) return byteArrayOf()
        // With the defaults (256 KiB pages, 8 MiB cap) at most 32 pages are fetched: after 31,
        // fetched + pageSize equals the cap exactly and still passes.
        if (fetched + pageSize > maxReadBytes) throw IOException("Video metadata read limit reached")
        return open(
            url,
            skipUrlResolve,
            mapOf(
                "Range" to "bytes=$start-${start + pageSize - 1}",
                "Accept-Encoding" to "identity",
            ),
            cancellation,
        ).use { response ->
            if (response.statusCode == 206) {
                val contentRange = response.header("Content-Range")
                val rangeStart = contentRange?.substringAfter("bytes ")?.substringBefore('-')?.toLongOrNull()
                // A 206 must start exactly at the requested offset, otherwise the bytes would be
                // cached under the wrong key.
                if (rangeStart != start) throw IOException("Invalid video metadata Content-Range")
                size = contentRange?.substringAfter('/')?.toLongOrNull() ?: size
            } else {
                // A full-body reply is only usable for the first page, where its leading bytes
                // coincide with the requested range.
                if (start != 0L) throw IOException("Video server does not support Range")
                size = response.contentLength
            }
            val output = ByteArray(pageSize)
            var total = 0
            while (total < output.size) {
                val read = response.stream.read(output, total, output.size - total)
                if (read < 0) break
                total += read
            }
            output.copyOf(total)
        }.also {
            fetched += it.size
            pages[start] = it
        }
    }

    @Synchronized
    @Throws(IOException::class)
    fun readAt(position: Long, buffer: ByteArray, offset: Int, count: Int): Int {
        require(position >= 0 && offset >= 0 && count >= 0 && offset <= buffer.size - count)
        cancellation.check()
        if (count == 0) return 0
        if (size >= 0 && position >= size) return -1
        var total = 0
        while (total < count) {
            val absolute = position + total
            // Rounds down to a page boundary; for example, position 300000 with 262144-byte pages
            // gives start 262144 and inside 37856.
            val start = absolute / pageSize * pageSize
            val source = page(start)
            val inside = (absolute - start).toInt()
            val available = (source.size - inside).coerceAtLeast(0)
            if (available == 0) break
            val copied = minOf(available, count - total)
            source.copyInto(buffer, offset + total, inside, inside + copied)
            total += copied
            // A short page, or reaching the known length, marks the end, so no further page is
            // requested.
            if (source.size < pageSize || (size >= 0 && position + total >= size)) break
        }
        // Returns -1 rather than 0 when nothing could be copied, signalling end of data.
        return total.takeIf { it != 0 } ?: -1
    }

    @Synchronized
    @Throws(IOException::class)
    fun size(): Long {
        cancellation.check()
        if (size < 0) page(0)
        return size
    }

    override fun close() = cancellation.cancel()
}
