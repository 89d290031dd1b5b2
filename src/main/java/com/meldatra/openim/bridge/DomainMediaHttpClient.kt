/*
 * Opens media downloads through API and download domains supplied by a MediaDomainRouter,
 * switching domains when a request fails. open and openInspecting both enter execute, which
 * resolves the entrance URL against a routing snapshot. It then loops over attempts, following
 * redirects by hand and charging each attempt's header wait against a shared budget. A shared
 * timer cancels a call whose headers are late. A successful response is returned with a body
 * stream that reports the serving domain's success or failure once. Errors reach onFailure through
 * an Attempt that remembers the last URL tried.
 */
package com.meldatra.openim.bridge

import com.meldatra.core.utils.UserAgentProvider
import java.io.FilterInputStream
import java.io.IOException
import java.io.InterruptedIOException
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The default client hands redirects, retries and call deadlines to this class: 3xx responses come
 * back so each hop can be tied to a domain, connection failures return at once for failover, and
 * the timer enforces header deadlines. budgetMillis caps header waiting across all attempts of one
 * open, and attemptMillis caps a single attempt; body reads are never charged.
 */
class DomainMediaHttpClient(
    private val router: MediaDomainRouter,
    client: OkHttpClient = OkHttpClient.Builder()
        .followRedirects(false)
        .followSslRedirects(false)
        .retryOnConnectionFailure(false)
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .callTimeout(0, TimeUnit.MILLISECONDS)
        .build(),
    private val budgetMillis: Long = 15_000,
    private val attemptMillis: Long = 5_000,
    private val nanoTime: () -> Long = System::nanoTime,
    private val onRoutingError: (String, Exception) -> Unit = { _, _ -> },
    private val onDomainObservation: (
        type: String,
        domain: String?,
        selectedDomain: String?,
        attempt: Int,
        elapsedMillis: Long,
        exhausted: Boolean,
    ) -> Unit = { _, _, _, _, _, _ -> },
) {
    // newBuilder keeps the given client's settings and connection pool; index 0 makes the
    // user-agent interceptor run before any interceptors already registered.
    private val client = client.newBuilder()
        .apply { interceptors().add(0, UserAgentProvider.userAgentInterceptor) }
        .build()

    // The cast cannot fail: with no inspector every redirect decision is CONTINUE, so execute only
    // returns Opened or throws.
    fun open(
        originalUrl: String,
        skipUrlResolve: Boolean = false,
        headers: Map<String, String> = emptyMap(),
        cancellation: MediaRequestCancellation = MediaRequestCancellation(),
        onFailure: ((MediaFailure) -> Unit)? = null,
    ): MediaHttpResponse = (execute(
        originalUrl = originalUrl,
        skipUrlResolve = skipUrlResolve,
        headers = headers,
        cancellation = cancellation,
        inspector = null,
        onFailure = onFailure,
    ) as MediaOpenResult.Opened).response

    // inspector is consulted only for redirects from the API origin to the download origin on an
    // object request; STOP ends the request with Stopped holding the target URL instead of
    // fetching it.
    fun openInspecting(
        originalUrl: String,
        skipUrlResolve: Boolean = false,
        headers: Map<String, String> = emptyMap(),
        cancellation: MediaRequestCancellation = MediaRequestCancellation(),
        onFailure: ((MediaFailure) -> Unit)? = null,
        inspector: (HttpUrl) -> RedirectDecision,
    ): MediaOpenResult = execute(
        originalUrl = originalUrl,
        skipUrlResolve = skipUrlResolve,
        headers = headers,
        cancellation = cancellation,
        inspector = inspector,
        onFailure = onFailure,
    )

    private fun execute(
        originalUrl: String,
        skipUrlResolve: Boolean,
        headers: Map<String, String>,
        cancellation: MediaRequestCancellation,
        inspector: ((HttpUrl) -> RedirectDecision)?,
        onFailure: ((MediaFailure) -> Unit)?,
    ): MediaOpenResult {
        // One Attempt per call tracks the URL and domain type tried last, so an escaping
        // IOException is reported against the final attempt.
        val attempt = Attempt(onFailure)
        return try {
            execute(originalUrl, skipUrlResolve, headers, cancellation, inspector, attempt)
        } catch (exception: IOException) {
            // notify stays silent when the request was cancelled or no attempt started, e.g. for
            // an unparseable URL.
            attempt.notify(cancellation, exception)
            throw exception
        }
    }

    private fun execute(
        originalUrl: String,
        skipUrlResolve: Boolean,
        headers: Map<String, String>,
        cancellation: MediaRequestCancellation,
        inspector: ((HttpUrl) -> RedirectDecision)?,
        attempt: Attempt,
    ): MediaOpenResult {
        cancellation.check()
        val entranceUrl = originalUrl.toHttpUrlOrNull() ?: throw IOException("Invalid media URL")
        // When skipUrlResolve is set or the snapshot throws, both domains are blank and do not
        // parse as URLs, so the request goes to originalUrl unchanged.
        val snapshot = if (skipUrlResolve) {
            MediaDomainSnapshot("", "")
        } else {
            try {
                router.snapshot()
            } catch (exception: Exception) {
                onRoutingError("snapshot", exception)
                MediaDomainSnapshot("", "")
            }
        }
        var api = snapshot.api
        var download = snapshot.download
        // Paths under /object/ are routed through the API domain; other requests are routed only
        // when they already target the download domain.
        val objectPath = entranceUrl.encodedPath.startsWith("/object/") && api.toHttpUrlOrNull() != null
        val downloadPath = !objectPath && sameOrigin(entranceUrl, download)
        val resolve = !skipUrlResolve && (objectPath || downloadPath)
        // A fresh requestId per open lets the router link the reports and next calls of this one
        // request.
        val requestId = "media-${UUID.randomUUID()}"
        // Domains that already failed in this request, per domain type; they are sent to
        // router.next, and a replacement found among them is refused, so failover cannot cycle.
        val exclusions = linkedMapOf<String, LinkedHashSet<String>>()
        // Each attempt deducts its elapsed time from remaining, whether it succeeded or failed.
        var remaining = TimeUnit.MILLISECONDS.toNanos(budgetMillis)
        var redirects = 0
        val overallStarted = nanoTime()
        // Counts every request sent, redirect hops included, for onDomainObservation.
        var globalAttempt = 0

        // Rebuilds the chain's first URL from the current api and download values, keeping path
        // and query but swapping scheme, host and port; failover calls it again so the request
        // restarts from the top.
        fun entrance(): HttpUrl {
            if (!resolve) return entranceUrl
            return if (objectPath) {
                val base = replaceOrigin(entranceUrl, api).newBuilder()
                // The object request carries the current download domain in its q parameter.
                if (download.isNotBlank()) base.setQueryParameter("q", download)
                base.build()
            } else {
                replaceOrigin(entranceUrl, download)
            }
        }

        var currentUrl = entrance()
        var currentObjectPath = objectPath

        // Only URLs on the current API or download origin have an owner; the others, and every URL
        // when resolving is off, are never reported and never fail over.
        fun ownerOf(url: HttpUrl): Pair<String, String>? = when {
            !resolve -> null
            currentObjectPath && sameOrigin(url, api) -> "api" to api
            sameOrigin(url, download) -> "fileDownload" to download
            else -> null
        }

        // Reports are skipped after cancellation so an aborted request does not count against a
        // domain; router errors go to onRoutingError and never fail the request.
        fun report(owner: Pair<String, String>?, success: Boolean) {
            if (owner != null && !cancellation.isCancelled) {
                try {
                    router.report(
                        operationID = requestId,
                        type = owner.first,
                        base = owner.second,
                        success = success,
                    )
                } catch (exception: Exception) {
                    onRoutingError("report", exception)
                }
            }
        }

        // failover passes the replacement as domain. Elapsed time is whole milliseconds since
        // execute started, clamped at zero, and callback exceptions are swallowed.
        fun observe(owner: Pair<String, String>?, exhausted: Boolean, domain: String? = owner?.second) {
            if (owner == null || cancellation.isCancelled) return
            runCatching {
                onDomainObservation(
                    owner.first,
                    owner.second,
                    domain,
                    globalAttempt,
                    ((nanoTime() - overallStarted).coerceAtLeast(0) / 1_000_000),
                    exhausted,
                )
            }
        }

        // Returns true only after switching to a new usable domain and resetting the URL; false
        // tells the caller to throw its own error.
        fun failover(current: Pair<String, String>?): Boolean {
            if (current == null || cancellation.isCancelled) return false
            // An exhausted budget is observed as exhausted but the domain is not reported as
            // failed.
            if (remaining <= 0) {
                observe(current, true)
                return false
            }
            report(current, false)
            val used = exclusions.getOrPut(current.first) { linkedSetOf() }
            used.add(current.second)
            if (cancellation.isCancelled) return false
            val replacement = try {
                router.next(requestId, current.first, current.second, used.toList())
            } catch (exception: Exception) {
                onRoutingError("next", exception)
                ""
            }
            if (replacement.isBlank() || replacement in used || replacement.toHttpUrlOrNull() == null) return false
            // Only the failing type is replaced; a download failure on an object request swaps the
            // download domain, and entrance then returns to the API with the new domain in q.
            if (current.first == "api") api = replacement else download = replacement
            currentUrl = entrance()
            currentObjectPath = objectPath
            // The redirect count restarts because the new chain begins again at the entrance.
            redirects = 0
            observe(current, false, replacement)
            return true
        }

        while (true) {
            cancellation.check()
            if (remaining <= 0) break
            val owner = ownerOf(currentUrl)
            attempt.url = currentUrl
            attempt.domainType = owner?.first
            // Reset per attempt so Attempt.notify only rewraps the error of the attempt whose
            // timer actually fired.
            attempt.headerTimedOut = false
            globalAttempt += 1
            val requestBuilder = Request.Builder().url(currentUrl)
            // header replaces earlier values, so each key in headers is sent once.
            headers.forEach { (key, value) -> requestBuilder.header(key, value) }
            val okRequest = requestBuilder.build()
            val call = client.newCall(okRequest)
            cancellation.attach(call)
            val startedAt = nanoTime()
            // compareAndSet moves the state from 0 to exactly one of 1 or 2, so either the timer
            // cancels the call or the response is accepted, never both.
            val headerResponse = AtomicInteger(0) // 0 pending, 1 completed, 2 timed out
            // With 3 s of budget left and attemptMillis 5000, this attempt gets 3 s.
            val timeout = minOf(remaining, TimeUnit.MILLISECONDS.toNanos(attemptMillis))
            val future = timer.schedule({ if (headerResponse.compareAndSet(0, 2)) call.cancel() }, timeout, TimeUnit.NANOSECONDS)
            val response = try {
                call.execute()
            } catch (exception: IOException) {
                remaining -= (nanoTime() - startedAt).coerceAtLeast(0)
                attempt.headerTimedOut = headerResponse.get() == 2
                future.cancel(false)
                // Checking cancellation before failover makes a cancelled request surface as
                // cancellation instead of switching domains.
                cancellation.check()
                if (failover(owner)) continue
                throw exception
            }
            val elapsed = (nanoTime() - startedAt).coerceAtLeast(0)
            remaining -= elapsed
            // false means the timer already fired; the elapsed test also rejects headers that
            // arrived exactly at the deadline.
            val completedInTime = headerResponse.compareAndSet(0, 1)
            future.cancel(false)
            if (cancellation.isCancelled) {
                // Closing first releases the connection before check throws.
                response.close()
                cancellation.check()
            }
            if (!completedInTime || elapsed >= timeout) {
                response.close()
                if (!failover(owner)) throw InterruptedIOException("Media response-header timeout")
                continue
            }

            // Each Location is resolved against the current URL; a missing or unresolvable one, or
            // an eleventh hop, fails over like a transport error.
            if (response.code in setOf(301, 302, 303, 307, 308)) {
                val next = response.header("Location")?.let { currentUrl.resolve(it) }
                response.close()
                redirects += 1
                if (next == null || redirects > 10) {
                    if (failover(owner)) continue
                    throw IOException("Invalid media redirect")
                }
                // Any hop other than the API-to-download hand-off of an object request continues
                // without asking, as does an inspector that throws.
                val decision = if (inspector == null || !resolve || !currentObjectPath ||
                    !sameOrigin(currentUrl, api) || !sameOrigin(next, download)
                ) {
                    RedirectDecision.CONTINUE
                } else {
                    try {
                        inspector(next)
                    } catch (exception: Exception) {
                        RedirectDecision.CONTINUE
                    }
                }
                if (decision == RedirectDecision.STOP) {
                    // STOP still counts as a success for the domain that issued the redirect.
                    report(owner, true)
                    return MediaOpenResult.Stopped(next.toString())
                }
                currentUrl = next
                currentObjectPath = currentObjectPath && sameOrigin(next, api)
                val nextOwner = ownerOf(next)
                // Leaving the owner's origin means the owner did its part and is reported
                // successful; a hop inside the same owner reports nothing yet.
                if (nextOwner != owner) report(owner, true)
                continue
            }

            val contentType = response.header("Content-Type")?.substringBefore(';')?.trim()
            // A 2xx with Content-Type text/html, compared case-insensitively without parameters,
            // fails over like a 5xx.
            val html = response.isSuccessful && contentType.equals("text/html", ignoreCase = true)
            val shouldFailover = response.code >= 500 || html
            if (shouldFailover) {
                val failure = if (html) IOException("Unexpected HTML media response") else MediaHttpException(response.code)
                response.close()
                if (failover(owner)) continue
                throw failure
            }
            // Other non-2xx codes such as 404 count as a success for the domain and are thrown
            // without failover.
            if (!response.isSuccessful) {
                report(owner, true)
                response.close()
                throw MediaHttpException(response.code)
            }
            val responseBody = response.body ?: run {
                response.close()
                throw IOException("Empty media response")
            }
            // Set by either the stream's close or the MediaHttpResponse callback; afterwards reads
            // throw and nothing more is reported.
            val closed = AtomicBoolean(false)
            val tracked = object : FilterInputStream(responseBody.byteStream()) {
                private var consumed = 0L
                private var completed = false
                private var failed = false

                // Success is reported once, at end of data or after contentLength bytes; with an
                // unknown length of -1 only end of data completes.
                private fun complete() {
                    if (!completed && !failed && !closed.get()) {
                        completed = true
                        report(owner, true)
                    }
                }

                // Routes single-byte reads through readChecked and masks the byte to 0..255 so it
                // cannot be mistaken for -1.
                override fun read(): Int = ByteArray(1).let { if (read(it, 0, 1) < 0) -1 else it[0].toInt() and 0xff }

                private fun readChecked(read: () -> Int): Int {
                    return try {
                        cancellation.check()
                        if (closed.get()) throw InterruptedIOException("Media response closed")
                        val count = read()
                        if (count < 0) {
                            complete()
                        } else {
                            consumed += count
                            if (responseBody.contentLength() >= 0 && consumed >= responseBody.contentLength()) complete()
                        }
                        count
                    } catch (exception: IOException) {
                        // A read error reports the domain failed and calls onFailure once; the
                        // response is already returned, so no failover happens here.
                        if (!failed && !cancellation.isCancelled && !closed.get()) {
                            failed = true
                            report(owner, false)
                            attempt.notify(cancellation, exception)
                        }
                        throw exception
                    }
                }

                override fun read(bytes: ByteArray, offset: Int, length: Int): Int =
                    readChecked { `in`.read(bytes, offset, length) }

                override fun close() {
                    closed.set(true)
                    super.close()
                }
            }
            // Closing through the response callback also sets closed, so later reads on tracked
            // fail without a late report.
            return MediaOpenResult.Opened(
                MediaHttpResponse(response, tracked) {
                    closed.set(true)
                },
            )
        }
        // Reached only when the budget ran out at the top of the loop; the current owner is
        // observed as exhausted.
        observe(ownerOf(currentUrl), true)
        throw InterruptedIOException("Media response-header budget exhausted")
    }

    // Written by the execute loop before each request, so its fields always describe the most
    // recent attempt.
    class Attempt(private val onFailure: ((MediaFailure) -> Unit)?) {
        var url: HttpUrl? = null
        var domainType: String? = null
        var headerTimedOut = false

        fun notify(cancellation: MediaRequestCancellation, error: IOException) {
            val target = url ?: return
            val callback = onFailure ?: return
            if (cancellation.isCancelled) return
            // When the header timer fired but the cancelled call surfaced as another IOException,
            // it is rewrapped as InterruptedIOException with the original as cause.
            val reported = if (headerTimedOut && error !is InterruptedIOException) {
                InterruptedIOException("Media response-header timeout").apply {
                    initCause(error)
                }
            } else {
                error
            }
            runCatching { callback(MediaFailure(domainType, target, reported)) }
        }
    }

    private fun replaceOrigin(url: HttpUrl, base: String): HttpUrl {
        val resolved = base.toHttpUrlOrNull() ?: throw IOException("Invalid media domain")
        return url.newBuilder().scheme(resolved.scheme).host(resolved.host).port(resolved.port).build()
    }

    // Compares scheme, host and port only; base's path is ignored and an unparseable base matches
    // nothing.
    private fun sameOrigin(url: HttpUrl, base: String): Boolean {
        val resolved = base.toHttpUrlOrNull() ?: return false
        return url.scheme == resolved.scheme && url.host == resolved.host && url.port == resolved.port
    }

    companion object {
        /**
         * One daemon thread shared by all instances runs every header timer and does not keep the
         * process alive; its tasks only cancel calls.
         */
        private val timer = Executors.newSingleThreadScheduledExecutor { runnable ->
            Thread(runnable, "media-header-budget").apply { isDaemon = true }
        }
    }
}
