package com.meldatra.core.diagnostics

import android.content.Context
import android.provider.Settings
import com.google.gson.Gson
import java.io.File
import java.io.FileOutputStream
import java.security.GeneralSecurityException
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong
import javax.crypto.AEADBadTagException
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The local diagnostics spool: diagnostic events of the signed-in line (user diagnostics, domain
 * switches, exhausted candidates) kept on disk in one file sealed with the spool key (AES-GCM),
 * counted drops included, until they are submitted and removed. One writer coroutine runs the
 * queued commands one after another; every change is written through before its caller hears of it.
 */
internal class LocalDiagnosticSpool(
    private val directory: File,
    scope: DiagnosticScope,
    private val clock: () -> DiagnosticClock,
    private val secretKey: () -> SecretKey,
    private val coroutineScope: CoroutineScope,
) : DiagnosticSpool() {

    constructor(context: Context, scope: DiagnosticScope, coroutineScope: CoroutineScope) : this(
        directory = File(context.filesDir, DIRECTORY),
        scope = scope,
        clock = BootClockCommand(
            Settings.Global.getInt(context.contentResolver, Settings.Global.BOOT_COUNT, 0).toString()
        ),
        secretKey = SecretKeyCommand(LineDiagnosticKeys),
        coroutineScope = coroutineScope,
    )

    private val gson = Gson()
    private val stateFile = File(directory, STATE_FILE)

    @Volatile
    private var scope: DiagnosticScope = scope

    @Volatile
    private var identity: DiagnosticIdentity = DiagnosticIdentity()

    private var state: DiagnosticSpoolState? = null
    private var failures = 0L
    private val overflow = AtomicLong()
    private var writer: Job? = null

    override val currentScope: DiagnosticScope
        get() = scope

    override fun bindIdentity(identity: DiagnosticIdentity?) {
        this.identity = identity ?: DiagnosticIdentity()
    }

    override fun bindScope(scope: DiagnosticScope) {
        this.scope = scope
    }

    @Volatile
    override var isSpoolEnabled: Boolean = true

    override var currentState: DiagnosticSpoolState
        get() = state ?: load().also { state = it }
        set(value) {
            state = value
        }

    override val eventChannel: Channel<() -> Unit> = Channel(QUEUE_CAPACITY)

    /** Commands that failed (the counter the writer's submit path keeps). */
    override fun spoolBytes(): Long = failures

    override fun updateSpoolBytes(bytes: Long) {
        failures = bytes
    }

    /** Adds [count] drops for [eventName], a drop reason. */
    override fun recordEvent(state: DiagnosticSpoolState, eventName: String, count: Long): DiagnosticSpoolState {
        require(eventName in DROP_REASONS) { "unknown drop reason $eventName" }
        val drops = state.drops.toMutableMap()
        drops[eventName] = saturatedAdd(drops[eventName] ?: 0L, count)
        return state.copy(drops = drops)
    }

    /** Drops expired events and those over their kind's capacity, then writes the state through. */
    override fun compactState(state: DiagnosticSpoolState): DiagnosticSpoolState {
        var next = state
        val expired = next.events.count { it.ageMillis > MAX_AGE_MS }
        if (expired > 0) {
            next = recordEvent(next.copy(events = next.events.filter { it.ageMillis <= MAX_AGE_MS }), "expired", expired.toLong())
        }
        for (kind in CAPACITY_EVENTS) {
            val ofKind = next.events.filter { it.kind == kind }
            val excess = ofKind.size - MAX_EVENTS_PER_KIND
            if (excess > 0) {
                val oldest = ofKind.sortedBy { it.sequence }.take(excess).map { it.eventId }.toSet()
                next = recordEvent(
                    next.copy(events = next.events.filterNot { it.eventId in oldest }),
                    CAPACITY_REASONS.getValue(kind),
                    excess.toLong(),
                )
            }
        }
        write(next)
        this.state = next
        return next
    }

    /** Brings the ages up to now: elapsed time counts within one boot, wall-clock time across boots. */
    override fun normalizeState(state: DiagnosticSpoolState): DiagnosticSpoolState {
        val now = clock()
        val elapsed = if (now.boot == state.checkedAt.boot) {
            now.elapsedMillis - state.checkedAt.elapsedMillis
        } else {
            now.utcMillis - state.checkedAt.utcMillis
        }.coerceAtLeast(0L)
        return state.copy(
            checkedAt = now,
            events = state.events.map { it.copy(ageMillis = saturatedAdd(it.ageMillis, elapsed)) },
            lastLogin = state.lastLogin?.let { it.copy(ageMillis = saturatedAdd(it.ageMillis, elapsed)) },
        )
    }

    /** Another scope (organization) starts a new generation: the old scope's events are dropped. */
    override fun applyScope(state: DiagnosticSpoolState, scope: DiagnosticScope): DiagnosticSpoolState {
        if (state.scope == scope) return state
        val moved = state.copy(scope = scope, generation = UUID.randomUUID().toString(), events = emptyList(), lastLogin = null)
        return if (state.events.isEmpty()) moved else recordEvent(moved, "org_changed_drop", state.events.size.toLong())
    }

    override fun isEventAllowed(eventName: String): Boolean = eventName in CAPACITY_EVENTS

    /** Only the organization may change under one spool; brand and environment stay. */
    override fun matchesScope(scope: DiagnosticScope): Boolean =
        scope.brand == this.scope.brand && scope.environment == this.scope.environment

    override fun clearStoredState() {
        stateFile.delete()
        state = null
    }

    override fun finishWriter() {
        writer = null
        Timber.d("diagnostic spool writer finished")
    }

    // ── the spool's callers ────────────────────────────────────────────────

    /** Starts the writer; once it ends, queued commands complete with their fallback. */
    fun start() {
        if (writer != null) return
        writer = coroutineScope.launch { writeCommands() }.also { it.invokeOnCompletion(SpoolCloseHandler(this)) }
    }

    fun close() {
        writer?.cancel()
    }

    /** Records one event of [kind] (one of [CAPACITY_EVENTS]) with its local [payload]. */
    suspend fun record(kind: String, payload: String, sourceEventId: String? = null): DiagnosticSpoolResult {
        if (payload.toByteArray().size > MAX_PAYLOAD_BYTES) return submit(STORAGE_FAILED, RecordOversizeCommand(this), false)
        val result = submit(STORAGE_FAILED, { recordNow(kind, payload, sourceEventId) }, true)
        // A failed write left a fresh state behind, which counts the failure.
        if (result === STORAGE_FAILED) submit(STORAGE_FAILED, RecordFailureCommand(this), false)
        return result
    }

    /** A copy of the spool's state (events, drops, last login), or null when it can't be read. */
    suspend fun snapshot(): DiagnosticSpoolState? = submit(null, SnapshotCommand(this), false)

    /** Removes submitted events; [permanent] removals (the server refused them) count as drops. */
    suspend fun remove(eventIds: Set<String>, permanent: Boolean): DiagnosticSpoolResult =
        submit(STORAGE_FAILED, RemoveCommand(this, permanent, eventIds), false)

    suspend fun loginSucceeded(chatNumber: String, organization: String): DiagnosticSpoolResult =
        submit(STORAGE_FAILED, LoginSucceededCommand(this, chatNumber, organization), false)

    suspend fun logout(): DiagnosticSpoolResult = submit(STORAGE_FAILED, LogoutCommand(this), false)

    suspend fun changeScope(scope: DiagnosticScope): DiagnosticSpoolResult =
        submit(STORAGE_FAILED, ChangeScopeCommand(this, scope), false)

    private fun recordNow(kind: String, payload: String, sourceEventId: String?): DiagnosticSpoolResult {
        var next = applyScope(normalizeState(currentState), scope)
        val lost = overflow.getAndSet(0)
        if (lost > 0) next = recordEvent(next, "in_memory_overflow", lost)
        if (!isEventAllowed(kind)) {
            compactState(recordEvent(next, "invalid", 1))
            return DiagnosticSpoolResult(committed = false, reason = "invalid")
        }
        val event = DiagnosticStoredEvent(
            eventId = UUID.randomUUID().toString(),
            sourceEventId = sourceEventId,
            kind = kind,
            localPayload = payload,
            identity = identity,
            enqueuedAt = next.checkedAt,
            ageMillis = 0L,
            sequence = next.sequence + 1,
        )
        compactState(next.copy(sequence = event.sequence, events = next.events + event))
        return DiagnosticSpoolResult(committed = true, eventId = event.eventId)
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun <T> submit(fallback: T, command: () -> T, disableOnFailure: Boolean): T {
        val result = CompletableDeferred<Any?>()
        val sent = eventChannel.trySend(SubmitCommand(this, result, fallback, command, disableOnFailure))
        if (sent.isFailure) {
            if (!sent.isClosed) overflow.incrementAndGet()
            return fallback
        }
        return result.await() as T
    }

    private fun fresh(): DiagnosticSpoolState = DiagnosticSpoolState(
        version = VERSION,
        scope = scope,
        generation = UUID.randomUUID().toString(),
        sequence = 0L,
        checkedAt = clock(),
        lastLogin = null,
        events = emptyList(),
        switchTimes = mutableMapOf(),
        drops = mutableMapOf(),
    )

    /** The stored state; an unreadable file gives a fresh state that counts why. */
    private fun load(): DiagnosticSpoolState {
        if (!stateFile.exists()) return fresh()
        val reason = try {
            val bytes = stateFile.readBytes()
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.DECRYPT_MODE, secretKey(), GCMParameterSpec(TAG_BITS, bytes, 0, IV_BYTES))
            val json = String(cipher.doFinal(bytes, IV_BYTES, bytes.size - IV_BYTES), Charsets.UTF_8)
            val loaded = gson.fromJson(json, DiagnosticSpoolState::class.java)
            if (loaded?.version == VERSION) return loaded
            "storage_corrupt"
        } catch (e: AEADBadTagException) {
            "storage_corrupt"
        } catch (e: GeneralSecurityException) {
            "key_unavailable"
        } catch (e: Exception) {
            "storage_corrupt"
        }
        Timber.w("diagnostic spool state unreadable: %s", reason)
        stateFile.delete()
        return recordEvent(fresh(), reason, 1)
    }

    /** Seals [state] into a temporary file, syncs it and renames it over the state file. */
    private fun write(state: DiagnosticSpoolState) {
        directory.mkdirs()
        val iv = ByteArray(IV_BYTES).also { random.nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(), GCMParameterSpec(TAG_BITS, iv))
        val sealed = cipher.doFinal(gson.toJson(state).toByteArray(Charsets.UTF_8))
        val temp = File(directory, "$STATE_FILE.tmp")
        FileOutputStream(temp).use { out ->
            out.write(iv)
            out.write(sealed)
            out.fd.sync()
        }
        if (!temp.renameTo(stateFile)) throw java.io.IOException("rename failed: $temp")
        // The state is written and renamed; a directory that can't be synced only leaves the
        // rename less durable across a crash.
        runCatching { DirectoryFsync(directory) }.onFailure { Timber.w(it, "diagnostic spool directory sync failed") }
    }

    companion object {
        const val DIRECTORY = "line_diagnostics"
        private const val STATE_FILE = "spool.bin"
        private const val VERSION = 1
        private const val QUEUE_CAPACITY = 64
        private const val MAX_EVENTS_PER_KIND = 50
        private const val MAX_PAYLOAD_BYTES = 16 * 1024
        private const val MAX_AGE_MS = 7L * 24 * 60 * 60 * 1000
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        private const val IV_BYTES = 12
        private const val TAG_BITS = 128
        private val random = SecureRandom()
        private val STORAGE_FAILED = DiagnosticSpoolResult(committed = false, reason = "storage_failure")
    }
}
