/*
 * Exercises the local diagnostics spool end to end. Events are recorded with a validation result
 * and listed in a snapshot with their age and the logged-in identity. Entries are removed after
 * submission, and the data is persisted in sealed form, so a second spool over the same directory
 * and key reloads only the drop counters and the last login. spool() builds a fresh spool that
 * shares the directory, key and mutable clock.
 */
package com.meldatra.core.diagnostics

import java.io.File
import java.nio.file.Files
import javax.crypto.KeyGenerator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Local diagnostics spool: record, snapshot, submit and remove, kept sealed on disk across restarts. */
@RunWith(RobolectricTestRunner::class)
class DiagnosticSpoolTest {

    private val dir: File = Files.createTempDirectory("spool").toFile()
    /**
     * One AES-256 key per test instance, and the reopened spool is given the same key so it can
     * read the file.
     */
    private val key = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()
    private val scope = DiagnosticScope("brand", "prod", "ORG1")
    /**
     * Both clock values come from this field, so moving it forward ages the recorded events.
     */
    private var now = 1_000L

    private fun spool() = LocalDiagnosticSpool(
        dir, scope, { DiagnosticClock(now, now, "boot") }, { key },
        CoroutineScope(SupervisorJob() + Dispatchers.IO),
    ).also { it.start() }

    @Test
    fun recordSnapshotRemoveAndReload() = runBlocking {
        val spool = spool()
        assertTrue(spool.loginSucceeded("1001", "ORG1").committed)
        val first = spool.record("domain_switched", "{\"to\":\"b\"}")
        val second = spool.record("user_diagnostic", "{}")
        // An unknown event name is refused with reason invalid, and a 20,000-character payload
        // with oversize; both count as drops.
        assertEquals("invalid", spool.record("unknown", "{}").reason)
        assertEquals("oversize", spool.record("user_diagnostic", "x".repeat(20_000)).reason)
        now += 500
        val snapshot = spool.snapshot()!!
        assertEquals(listOf(first.eventId, second.eventId), snapshot.events.map { it.eventId })
        assertEquals("1001", snapshot.events[0].identity.chatNumber)
        // The event was recorded at 1,000 and snapshotted at 1,500, which gives an age of 500 ms.
        assertEquals(500L, snapshot.events[0].ageMillis)
        // Submitted: one accepted, one refused for good.
        spool.remove(setOf(first.eventId!!), permanent = false)
        spool.remove(setOf(second.eventId!!), permanent = true)
        spool.close()
        val stored = File(dir, "spool.bin").readBytes()
        // The raw file must not contain the chat number as plain text.
        assertFalse(String(stored).contains("1001"))

        val reopened = spool().snapshot()!!
        assertTrue(reopened.events.isEmpty())
        // The non-permanent removal leaves no counter, while the permanent one is counted as
        // permanent_rejection alongside the two refused records.
        assertEquals(mapOf("invalid" to 1L, "oversize" to 1L, "permanent_rejection" to 1L), reopened.drops)
        assertEquals("1001", reopened.lastLogin?.chatNumber)
    }
}
