/*
 * Serves a chat image from a local cache store when possible, and otherwise from the transport
 * while filling the cache. open tries the per-message file, then the hash aliased to the identity,
 * then the network with Attempt.inspect as the inspector. A location that maps to a content hash
 * either stops the redirect because that content is stored, or claims the hash's latch in
 * downloads so that one attempt writes each hash while others wait. A delivered response is
 * written into the store and aliased; otherwise it stays a remote stream.
 */
package com.meldatra.openim.bridge

import java.io.IOException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * When store yields null, open skips caching; waitStepMillis sets how often a waiter checks
 * cancellation.
 */
class ChatImageSource internal constructor(
    private val store: () -> ChatImageCacheStore?,
    private val transport: ChatImageTransport,
    private val waitStepMillis: Long = 100
) {

    /**
     * Maps a content hash to the latch of the attempt now downloading it; only that attempt
     * removes its entry.
     */
    private val downloads = ConcurrentHashMap<String, CountDownLatch>()

    /**
     * Stopped is treated as failure because every call here passes an inspector that always
     * continues.
     */
    private fun remote(result: MediaOpenResult): ChatImageData {
        return when (result) {
            is MediaOpenResult.Opened -> ChatImageData.Remote(result.response)
            is MediaOpenResult.Stopped -> throw IOException("Media redirect was not followed")
        }
    }

    // -- 互斥锁：确保同一 hash 的解析下载串行化 --

    inner class Attempt(
        private val store: ChatImageCacheStore,
        private val identity: ChatImageIdentity,
        private val cancellation: MediaRequestCancellation,
        private val allowStop: Boolean,
        private val generation: UUID?
    ) {
        private var inspected: HttpUrl? = null
        private var hash: String? = null
        private var owned: Pair<String, CountDownLatch>? = null

        fun inspect(location: HttpUrl): RedirectDecision {
            val resolved = ChatImageIdentity.canonicalHashPath(location)
            hash = resolved
            inspected = resolved?.let { location }
            if (resolved == null) {
                release()
                return RedirectDecision.CONTINUE
            }
            // A later redirect to the same hash keeps the lock already held.
            if (owned?.first == resolved) {
                return RedirectDecision.CONTINUE
            }
            release()
            while (!cancellation.isCancelled) {
                if (allowStop && store.contentFile(resolved) != null) return RedirectDecision.STOP
                val next = CountDownLatch(1)
                val current = downloads.putIfAbsent(resolved, next)
                if (current == null) {
                    owned = resolved to next
                    // Checks again after winning, because an owner may have finished between the
                    // first check and putIfAbsent.
                    return if (allowStop && store.contentFile(resolved) != null) {
                        release()
                        RedirectDecision.STOP
                    } else {
                        RedirectDecision.CONTINUE
                    }
                }
                while (!current.await(waitStepMillis, TimeUnit.MILLISECONDS) &&
                    !cancellation.isCancelled
                ) {
                    // Keep the redirect request paused while the owner downloads.
                }
            }
            // Reached only on cancellation, with no lock held, so deliver returns the response as
            // remote.
            return RedirectDecision.CONTINUE
        }

        fun stopped(): ChatImageData? {
            val cached = hash ?: return null
            val stream = store.openContent(cached) ?: return null
            store.putAlias(identity.aliasKey, cached, generation)
            return ChatImageData.Cached(stream)
        }

        fun deliver(response: MediaHttpResponse): ChatImageData? {
            val cached = hash
            val mine = owned?.takeIf { it.first == cached }
            // Writes to the cache only while holding this hash's lock and when the final URL is
            // the inspected one.
            if (cached == null || mine == null || !isInspectedTarget(response.url)) {
                return ChatImageData.Remote(response)
            }
            val output = store.contentWriter(cached) ?: return ChatImageData.Remote(response)
            val file = try {
                output.write(response.stream, response.contentLength)
            } catch (exception: ChatImageStoreWriteException) {
                // A half-read stream cannot be served, so null makes open request the image again.
                if (exception.inputConsumed) {
                    response.close()
                    return null
                }
                return ChatImageData.Remote(response)
            } catch (exception: Throwable) {
                response.close()
                throw exception
            }
            response.close()
            val stream = file.openIfReadable() ?: return null
            store.putAlias(identity.aliasKey, cached, generation)
            return ChatImageData.Cached(stream)
        }

        fun release() {
            owned?.let { (lockedHash, lock) ->
                downloads.remove(lockedHash, lock)
                lock.countDown()
            }
            owned = null
        }

        private fun isInspectedTarget(finalUrl: String): Boolean {
            val expected = inspected ?: return false
            val actual = finalUrl.toHttpUrlOrNull() ?: return false
            // Query and fragment are ignored, so only the parts up to the path must match.
            return actual.scheme == expected.scheme &&
                actual.host == expected.host &&
                actual.port == expected.port &&
                actual.encodedPath == expected.encodedPath
        }
    }

    fun open(
        identity: ChatImageIdentity,
        url: String,
        skipUrlResolve: Boolean,
        cancellation: MediaRequestCancellation,
        generation: UUID?
    ): ChatImageData {
        val store = store.invoke() ?: return remote(transport.open(url, skipUrlResolve, cancellation) {
            RedirectDecision.CONTINUE
        })
        store.openLocal(identity.userID, identity.clientMsgID)?.let { return ChatImageData.Cached(it) }
        store.alias(identity.aliasKey, generation)?.let { hash ->
            store.openContent(hash)?.let { return ChatImageData.Cached(it) }
        }
        // The second pass never stops, so a hash whose content disappears after STOP is downloaded
        // instead.
        for (allowStop in listOf(true, false)) {
            val attempt = Attempt(store, identity, cancellation, allowStop, generation)
            var stopped: ChatImageData? = null
            var delivered: ChatImageData? = null
            var opened = false
            try {
                when (val result = transport.open(url, skipUrlResolve, cancellation, attempt::inspect)) {
                    is MediaOpenResult.Stopped -> stopped = attempt.stopped()
                    is MediaOpenResult.Opened -> {
                        opened = true
                        delivered = attempt.deliver(result.response)
                    }
                }
            } finally {
                // Released even on failure so waiters for this hash are not blocked.
                attempt.release()
            }
            // A null delivery means the stream was consumed or the file unreadable, so a fresh
            // remote request is made.
            if (opened) return delivered ?: remote(transport.open(url, skipUrlResolve, cancellation) {
                RedirectDecision.CONTINUE
            })
            stopped?.let { return it }
        }
        return remote(transport.open(url, skipUrlResolve, cancellation) { RedirectDecision.CONTINUE })
    }

}
