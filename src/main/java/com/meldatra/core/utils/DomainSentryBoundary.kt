/*
 * Sends selected Sentry telemetry as a fixed JSON payload prepared here, instead of the event or
 * transaction the SDK serializes. install wraps the options' beforeSend, beforeSendTransaction and
 * transport factory. beginTransaction and captureDomainEvent then register a PendingEvent under
 * its event id and pass the same object as the SDK type-check hint. Each wrapped hook calls
 * resolvePending to confirm that the entry and the hint match, and GuardedTransport swaps the
 * envelope for one rebuilt from the PendingEvent payload. Entries stay in pendingEvents only while
 * the finish or capture call runs, and before install isActive is false, so both entry points do
 * nothing.
 */
package com.meldatra.core.utils

import com.google.gson.Gson
import com.meldatra.openim.bridge.ApiTraceLabels
import com.meldatra.openim.bridge.ApiTraceResult
import io.sentry.AsyncHttpTransportFactory
import io.sentry.NoOpTransportFactory
import io.sentry.Scopes
import io.sentry.Sentry
import io.sentry.SentryEnvelope
import io.sentry.SentryEvent
import io.sentry.SentryItemType
import io.sentry.SentryLevel
import io.sentry.SentryLongDate
import io.sentry.SentryOptions
import io.sentry.SpanStatus
import io.sentry.TransactionContext
import io.sentry.TransactionOptions
import io.sentry.hints.Enqueable
import io.sentry.protocol.SentryId
import io.sentry.protocol.SentryTransaction
import io.sentry.transport.ITransport
import io.sentry.util.HintUtils
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * Holds one SentryOptions instance whose hooks it replaces; every other method checks that the
 * running Sentry uses this same instance.
 */
internal class DomainSentryBoundary(private val options: SentryOptions) {
    /**
     * Keyed by event id and filled only for the duration of one finish or capture call; the
     * transport and hooks treat an id missing here as a foreign or stale envelope.
     */
    private val pendingEvents = ConcurrentHashMap<SentryId, PendingEvent>()
    private val gson = Gson()
    /**
     * Written once by install and read from capture threads through isActive, so other threads see
     * the flag only after every hook has been set.
     */
    @Volatile private var installed = false

    fun install() {
        // A second call would wrap the already wrapped callbacks and factory, so it fails with
        // IllegalStateException instead.
        check(!installed)
        val originalEvent = options.beforeSend
        val originalTransaction = options.beforeSendTransaction
        // A NoOp factory is replaced by the HTTP factory so the guarded transport still has
        // something to deliver to; any other configured factory is kept as the delegate.
        val delegateFactory = options.transportFactory.let {
            if (it is NoOpTransportFactory) AsyncHttpTransportFactory() else it
        }
        options.setBeforeSend { event, hint -> beforeSendEvent(originalEvent, event, hint) }
        options.setBeforeSendTransaction { transaction, hint ->
            beforeSendTransaction(originalTransaction, transaction, hint)
        }
        // Every transport built from these options is wrapped, so envelopes without a PendingEvent
        // hint pass through GuardedTransport unchanged.
        options.setTransportFactory { transportOptions, requestDetails ->
            GuardedTransport(delegateFactory.create(transportOptions, requestDetails))
        }
        installed = true
    }

    fun isActive(): Boolean {
        if (!installed || !Sentry.isEnabled()) return false
        // Any scopes implementation other than Scopes, and any scopes built from different
        // options, count as inactive.
        val scopes = Sentry.getCurrentScopes() as? Scopes ?: return false
        return scopes.options === options
    }

    /**
     * Returns a finisher that the caller invokes once with the outcome; when Sentry is not active
     * it returns an empty lambda, so callers never need to check.
     */
    fun beginTransaction(labels: ApiTraceLabels): (ApiTraceResult) -> Unit {
        val scopes = Sentry.getCurrentScopes() as? Scopes ?: return {}
        if (!isActive()) return {}

        // The transaction is not bound to the scope and does not wait for child spans, so
        // finishing it depends only on the finisher call.
        val transactionOptions = TransactionOptions().apply {
            isBindToScope = false
            isWaitForChildren = false
        }
        val transaction = scopes.startTransaction(
            TransactionContext(API_TRANSACTION, API_TRANSACTION),
            transactionOptions
        )
        // The end time is derived from this start plus the reported duration rather than from the
        // moment the finisher runs.
        val startNs = transaction.startDate.nanoTimestamp()
        return { result ->
            if (isActive() && !transaction.isFinished) {
                val spanContext = transaction.spanContext
                val status = when {
                    result.cancelled -> SpanStatus.CANCELLED
                    result.success -> SpanStatus.OK
                    else -> SpanStatus.INTERNAL_ERROR
                }
                val status2 = when {
                    result.cancelled -> "cancelled"
                    result.success -> "ok"
                    else -> "internal_error"
                }
                // Negative durations clamp to zero; for example durationMs 250 gives endNs =
                // startNs + 250_000_000.
                val endNs = startNs + result.durationMs.toLong().coerceAtLeast(0L) * 1_000_000L
                val fixedTags = linkedMapOf<String, Any?>(
                    "api_scope" to labels.scope,
                    "path_group" to labels.pathGroup,
                    "domain_group" to labels.domainGroup,
                    "outcome" to if (result.success) "success" else "failure",
                    "error_code" to (result.errorCode?.toString() ?: "unknown")
                )
                labels.method?.let { fixedTags["method"] = it }
                result.failureKind?.let { fixedTags["failure_kind"] = it.wire }
                val initial = HostSanitizer.businessDomain(result.initialHost)
                val final = HostSanitizer.businessDomain(result.finalHost)
                val contextData = linkedMapOf<String, Any?>(
                    "duration_ms" to result.durationMs.toLong().coerceAtLeast(0L),
                    "domain_changed" to (initial != null && final != null && initial != final)
                )
                initial?.let { contextData["initial_business_domain"] = it }
                final?.let { contextData["final_business_domain"] = it }

                // Timestamps are converted from nanoseconds to seconds as doubles, the form the
                // transaction JSON carries.
                val payload = baseEventMap(transaction.eventId).apply {
                    put("type", "transaction")
                    put("transaction", API_TRANSACTION)
                    put("start_timestamp", startNs.toDouble() / 1_000_000_000.0)
                    put("timestamp", endNs.toDouble() / 1_000_000_000.0)
                    put("transaction_info", mapOf("source" to "custom"))
                    put("tags", fixedTags)
                    put(
                        "contexts",
                        mapOf(
                            API_TRANSACTION to contextData,
                            "trace" to mapOf(
                                "trace_id" to spanContext.traceId.toString(),
                                "span_id" to spanContext.spanId.toString(),
                                "op" to API_TRANSACTION,
                                "status" to status2
                            )
                        )
                    )
                }
                val pending = PendingEvent(
                    eventId = transaction.eventId,
                    itemType = SentryItemType.Transaction,
                    payload = payload,
                    traceId = spanContext.traceId.toString()
                )
                // Registered before finish so that the hooks and the transport, which run inside
                // finish, can find it by id.
                pendingEvents[pending.eventId] = pending
                try {
                    transaction.finish(
                        status,
                        SentryLongDate(endNs),
                        false,
                        HintUtils.createWithTypeCheckHint(pending)
                    )
                } finally {
                    // The two-argument remove deletes the entry only if it is still this object,
                    // so a different entry under the same id is left alone.
                    pendingEvents.remove(pending.eventId, pending)
                }
            }
        }
    }

    /**
     * Returns true only when the prepared event reached the delegate transport and was queued; any
     * exception inside runCatching yields false.
     */
    fun captureDomainEvent(capture: DomainCapture): Boolean {
        return runCatching {
            val scopes = Sentry.getCurrentScopes() as? Scopes ?: return@runCatching false
            if (!isActive()) return@runCatching false
            val observation = capture.observation.sanitize()
            // Observations without a reason are not reported.
            val reason = observation.reason ?: return@runCatching false
            // This SDK event supplies only the id and level for the hooks; the transport replaces
            // its content with the payload built below.
            val event = io.sentry.SentryEvent()
            val eventId = requireNotNull(event.eventId)
            event.level = SentryLevel.WARNING

            // Only the first ten timeline entries are kept, and a negative suppressed count is
            // reported as zero.
            val domainContext = linkedMapOf<String, Any?>(
                "recent_timeline" to capture.timeline.take(10).map { it.sanitize().toAttributes() },
                "suppressed_event_count_since_last_capture" to capture.suppressed.coerceAtLeast(0L)
            )
            observation.previousHost?.let { domainContext["previous_host"] = it }
            observation.activeHost?.let { domainContext["active_host"] = it }
            observation.elapsedMs?.let { domainContext["elapsed_ms"] = it }
            observation.attemptCount?.let { domainContext["attempt_count"] = it }
            observation.sdkErrorCode?.let { domainContext["sdk_error_code"] = it }
            observation.wsDetails?.let { domainContext["ws_diagnostics"] = it.toMap() }

            val payload = baseEventMap(eventId).apply {
                put("timestamp", System.currentTimeMillis().toDouble() / 1000.0)
                put("level", "warning")
                put("message", mapOf("message" to observation.eventName))
                put(
                    "fingerprint",
                    listOf(
                        observation.eventName,
                        observation.type.wire,
                        observation.stage.wire,
                        reason.wire
                    )
                )
                put(
                    "tags",
                    mapOf(
                        "domain_type" to observation.type.wire,
                        "stage" to observation.stage.wire,
                        "outcome" to observation.outcome.wire,
                        "reason_kind" to reason.wire,
                        "active_domain_changed" to observation.isActiveDomainChanged.toString(),
                        "app_state" to observation.appState.wire
                    )
                )
                put("contexts", mapOf(DOMAIN_CONTEXT to domainContext))
                put(
                    "breadcrumbs",
                    mapOf(
                        "values" to capture.timeline.take(10).map {
                            mapOf("category" to DOMAIN_CONTEXT, "data" to it.sanitize().toAttributes())
                        }
                    )
                )
            }
            // Events carry no trace id, so buildTraceHeaders is never used for them and the
            // envelope header gets no trace entry.
            val pending = PendingEvent(eventId, SentryItemType.Event, payload)
            pendingEvents[pending.eventId] = pending
            try {
                val id = scopes.client.captureEvent(event, null, HintUtils.createWithTypeCheckHint(pending))
                // The flags are set during captureEvent: sent by GuardedTransport, rejected by any
                // failed check, enqueued by the delegate through Enqueable.
                pending.sent && !pending.rejected && pending.enqueued && id != SentryId.EMPTY_ID
            } finally {
                pendingEvents.remove(pending.eventId, pending)
            }
        }.getOrDefault(false)
    }

    /**
     * Runs the user's original callback first, then accepts the result only if it still carries
     * the registered id and the entry is of event type.
     */
    private fun beforeSendEvent(
        original: SentryOptions.BeforeSendCallback?,
        event: SentryEvent,
        hint: io.sentry.Hint
    ): SentryEvent? {
        val pending = resolvePending(event.eventId, hint)
        if (pending == null) {
            return original?.execute(event, hint)
                ?: if (original == null) event else null
        }
        // With no original callback the event passes as is; an original that returns null drops
        // it.
        val result = original?.execute(event, hint)
            ?: if (original == null) event else null
        if (result == null || result.eventId != pending.eventId || pending.itemType !== SentryItemType.Event) {
            pending.rejected = true
            return null
        }
        // Attachments and captured extras are cleared so nothing but the prepared payload is sent.
        scrubHint(hint)
        // Puts the PendingEvent back as the type-check hint in case the original callback replaced
        // it, because the transport looks it up there.
        HintUtils.setTypeCheckHint(hint, pending)
        return result
    }

    private fun beforeSendTransaction(
        original: SentryOptions.BeforeSendTransactionCallback?,
        transaction: SentryTransaction,
        hint: io.sentry.Hint
    ): SentryTransaction? {
        val pending = resolvePending(transaction.eventId, hint)
        if (pending == null) {
            return original?.execute(transaction, hint)
                ?: if (original == null) transaction else null
        }
        val result = original?.execute(transaction, hint)
            ?: if (original == null) transaction else null
        if (
            result == null ||
            result.eventId != pending.eventId ||
            pending.itemType !== SentryItemType.Transaction
        ) {
            pending.rejected = true
            return null
        }
        scrubHint(hint)
        HintUtils.setTypeCheckHint(hint, pending)
        return result
    }

    // The registered entry and the hint must be the same object for the same id; any mismatch rejects both.
    private fun resolvePending(eventId: SentryId?, hint: io.sentry.Hint): PendingEvent? {
        // Returns null only when neither side knows a PendingEvent, which marks ordinary SDK
        // traffic.
        val typed = HintUtils.getSentrySdkHint(hint)
        val pending = eventId?.let { pendingEvents[it] }
        if (typed !is PendingEvent && pending == null) return null
        // For example, a hint holding a PendingEvent whose entry was already removed by the
        // finally block fails here, marks it rejected and throws.
        val valid = typed is PendingEvent && pending === typed && typed.eventId == eventId
        if (!valid) {
            pending?.rejected = true
            (typed as? PendingEvent)?.rejected = true
            throw IOException("domain_telemetry_identity_rejected")
        }
        return typed as PendingEvent
    }

    /**
     * Strips every attachment-like part of the hint so the hint adds no attachment data to the
     * rebuilt envelope.
     */
    private fun scrubHint(hint: io.sentry.Hint) {
        hint.clearAttachments()
        hint.screenshot = null
        hint.viewHierarchy = null
        hint.threadDump = null
    }

    /**
     * Common top-level fields for both payload kinds; release and environment are added only when
     * the options set them.
     */
    private fun baseEventMap(eventId: SentryId): LinkedHashMap<String, Any?> {
        return linkedMapOf<String, Any?>(
            "event_id" to eventId.toString(),
            "platform" to "java"
        ).apply {
            options.release?.let { put("release", it) }
            options.environment?.let { put("environment", it) }
        }
    }

    /**
     * Returns null when the SDK envelope has no trace context, in which case the rebuilt header
     * has no trace entry.
     */
    private fun buildTraceHeaders(envelope: SentryEnvelope, pending: PendingEvent): Map<String, Any?>? {
        val original = envelope.header.traceContext ?: return null
        // A trace id that differs from the one recorded at finish throws, which GuardedTransport
        // turns into a rejection.
        check(original.traceId.toString() == pending.traceId)
        return linkedMapOf<String, Any?>(
            "trace_id" to pending.traceId!!,
            "public_key" to original.publicKey,
            "transaction" to API_TRANSACTION
        ).apply {
            options.release?.let { put("release", it) }
            options.environment?.let { put("environment", it) }
            // Sample values are copied only if they parse as finite numbers in 0..1; for example
            // "0.25" is kept and "1.5" is dropped.
            original.sampleRate
                ?.takeIf { it.toDoubleOrNull()?.let { value -> value.isFinite() && value in 0.0..1.0 } == true }
                ?.let { put("sample_rate", it) }
            original.sampled
                ?.takeIf { it == "true" || it == "false" }
                ?.let { put("sampled", it) }
            original.sampleRand
                ?.takeIf { it.toDoubleOrNull()?.let { value -> value.isFinite() && value in 0.0..1.0 } == true }
                ?.let { put("sample_rand", it) }
        }
    }

    // Rebuilds the envelope from the prepared payload only, discarding whatever the SDK attached.
    private fun serializeEnvelopePayload(envelope: SentryEnvelope, pending: PendingEvent): SentryEnvelope {
        // The item length below must be the UTF-8 byte count of this array, not the character
        // count of the JSON string.
        val payloadBytes = gson.toJson(pending.payload).toByteArray(Charsets.UTF_8)
        val trace = if (pending.traceId != null) buildTraceHeaders(envelope, pending) else null
        // The SDK name and version are fixed here instead of being taken from the options.
        val headerJson = linkedMapOf<String, Any?>(
            "event_id" to pending.eventId.toString(),
            "sdk" to mapOf("name" to "sentry.java.android", "version" to "8.43.0")
        ).also { header -> trace?.let { header["trace"] = it } }
        val itemHeaderJson = mapOf(
            "type" to if (pending.itemType === SentryItemType.Event) "event" else "transaction",
            "length" to payloadBytes.size,
            "content_type" to "application/json"
        )
        val frames = ByteArrayOutputStream().apply {
            write(gson.toJson(headerJson).toByteArray(Charsets.UTF_8))
            write(0x0a)
            write(gson.toJson(itemHeaderJson).toByteArray(Charsets.UTF_8))
            write(0x0a)
            write(payloadBytes)
            write(0x0a)
        }.toByteArray()
        // The frames are parsed back through the configured serializer so the delegate receives a
        // normal SentryEnvelope; a null result is turned into an IOException.
        return options.serializer.deserializeEnvelope(ByteArrayInputStream(frames))
            ?: throw IOException("domain_telemetry_invalid_envelope")
    }

    /**
     * Serves both as the registry entry and as the type-check hint, so the hooks and the transport
     * can compare the two by identity.
     */
    private class PendingEvent(
        val eventId: SentryId,
        val itemType: SentryItemType,
        val payload: Map<String, Any?>,
        val traceId: String? = null
    ) : Enqueable {
        /**
         * Volatile because the flags may be written on the transport's thread and read by the
         * capturing thread.
         */
        @Volatile var rejected = false
        @Volatile var sent = false
        @Volatile var enqueued = false
            private set
        override fun markEnqueued() {
            enqueued = true
        }
    }

    /**
     * Inner class so it shares pendingEvents, options and the serializer with the hooks.
     */
    private inner class GuardedTransport(
        private val delegate: ITransport
    ) : ITransport {
        override fun send(envelope: SentryEnvelope, hint: io.sentry.Hint) {
            // Envelopes with no registered PendingEvent and no PendingEvent hint are forwarded
            // untouched.
            val pending = resolvePending(envelope.header.eventId, hint)
                ?: return delegate.send(envelope, hint)
            try {
                // Refuses entries already rejected by a hook, and entries no longer registered,
                // such as a late resend after the capture call returned.
                check(!pending.rejected)
                check(pendingEvents[pending.eventId] === pending)
                val serialized = serializeEnvelopePayload(envelope, pending)
                scrubHint(hint)
                // Set before the delegate call; if the delegate throws, rejected is also set, so
                // captureDomainEvent still returns false.
                pending.sent = true
                delegate.send(serialized, hint)
            } catch (e: Exception) {
                pending.rejected = true
                throw IOException("domain_telemetry_rejected")
            }
        }
        override fun flush(timeoutMillis: Long) = delegate.flush(timeoutMillis)
        override fun getRateLimiter() = delegate.rateLimiter
        override fun isHealthy() = delegate.isHealthy
        override fun close() = delegate.close()
        override fun close(isRetry: Boolean) = delegate.close(isRetry)
    }

    /**
     * API_TRANSACTION names the transaction, its trace op and its context key, while
     * DOMAIN_CONTEXT names the event context and the breadcrumb category.
     */
    private companion object {
        const val API_TRANSACTION = "app_api.request"
        const val DOMAIN_CONTEXT = "openim.dynamic_domain"
    }
}
