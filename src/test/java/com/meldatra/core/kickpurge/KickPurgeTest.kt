/*
 * Checks the kick-purge coordinator with a scripted repository. Each submit or query pops the next
 * queued reply, result events are parsed from a colon-separated test format, and listener
 * callbacks are logged as strings. The coordinator runs on a TestScope with a fixed clock of 0 and
 * request ids r1, r2 and so on, so the tests control exactly when work runs. Jobs are kept in
 * KickPurgeJobStore over the app preferences, and tap() reports which action is offered for the
 * current job.
 */
package com.meldatra.core.kickpurge

import com.meldatra.core.preferences.PreferencesManager
import com.meldatra.core.repository.contract.IKickPurgeRepository
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Kick-purge: the coordinator submits under a stored job, follows the server's state and tells the admin. */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class KickPurgeTest {

    private val scope = TestScope()
    private val calls = mutableListOf<String>()
    /**
     * Replies are lambdas, so a reply can throw or change the owner at the moment the coordinator
     * consumes it.
     */
    private val replies = ArrayDeque<() -> KickPurgeCallResult>()
    private val events = mutableListOf<String>()
    /**
     * The coordinator reads this through a lambda, and switching it during a call models an
     * account change.
     */
    private var owner = "admin"
    private var ids = 0

    private val repository = object : IKickPurgeRepository {
        override suspend fun submit(groupId: String, targetUserId: String, requestId: String): KickPurgeCallResult {
            calls += "submit $requestId"; return replies.removeFirst()()
        }
        override suspend fun query(requestId: String): KickPurgeCallResult {
            calls += "query $requestId"; return replies.removeFirst()()
        }
        // Parses "id:state:revision", and any fourth part marks the outcome as not retryable, as
        // in r1:unknown:0:final.
        override fun parseResultEvent(json: String): KickPurgeOutcome? =
            json.split(':').let { outcome(it[0], KickPurgeState.fromValue(it[1])!!, it[2].toLong(), retryable = it.size < 4) }
    }

    private val listener = object : KickPurgeListener {
        override fun onPurgeRetry(retryCount: Int) { events += "retry $retryCount" }
        override fun onPurgeStarted() { events += "started" }
        override fun onPurgeStateChanged(kickPurgeState: KickPurgeState, time: Long) { events += "${kickPurgeState.value} $time" }
    }

    /**
     * Each call builds a new store over the same preferences, so reading from a fresh one shows
     * what survives a restart.
     */
    private fun store() = KickPurgeJobStore(PreferencesManager(RuntimeEnvironment.getApplication()))
    /**
     * The 5_000 ms value is the wait before the automatic follow-up query, as the
     * advanceTimeBy(5_001) step shows.
     */
    private val coordinator = KickPurgeCoordinator(repository, store(), listener, { owner }, scope, { 0L }, { "r${++ids}" }, 5_000L)

    private fun outcome(id: String, state: KickPurgeState, revision: Long, removed: Long = 0, retryable: Boolean = true) =
        KickPurgeOutcome(id, "op", state, null, removed, retryable, revision)

    @Test
    fun submitProcessingThenAutoQueryCompletesAndIsStored() {
        assertEquals(KickPurgeCoordinator.TapAction.CONFIRM_NEW, coordinator.tap("g", "u"))
        replies += { KickPurgeCallResult.Found(outcome("r1", KickPurgeState.PROCESSING, 1)) }
        replies += { KickPurgeCallResult.Found(outcome("r1", KickPurgeState.COMPLETED, 2, removed = 7)) }
        coordinator.purge("g", "u")
        // Before runCurrent the submit is still pending, so no action is offered.
        assertEquals(KickPurgeCoordinator.TapAction.NONE, coordinator.tap("g", "u"))
        scope.runCurrent()
        assertEquals(listOf("processing 0"), events)
        assertEquals(KickPurgeCoordinator.TapAction.QUERY, coordinator.tap("g", "u"))
        // Moving past 5,000 ms triggers the automatic query, which consumes the COMPLETED reply
        // with 7 removed.
        scope.advanceTimeBy(5_001); scope.runCurrent()
        assertEquals(listOf("submit r1", "query r1"), calls)
        assertEquals(listOf("processing 0", "completed 7"), events)
        assertTrue(coordinator.isKicked("g", "u"))
        assertFalse(coordinator.isPurgeAllowed("g", "u"))
        // survives a restart; an older event no longer changes it; a finished job starts anew
        assertEquals("completed", store().find("admin", "g", "u")!!.state)
        // Revision 1 is older than the stored revision 2, so this event changes nothing and logs
        // no callback.
        coordinator.onBusinessMessage("r1:processing:1")
        assertEquals(2, events.size)
        assertEquals(KickPurgeCoordinator.TapAction.CONFIRM_NEW, coordinator.tap("g", "u"))
    }

    @Test
    fun failedSubmitIsResubmittedUnderTheSameRequestAndLostOneShowsUnknown() {
        replies += { throw IllegalStateException("offline") }
        coordinator.purge("g", "u")
        scope.runCurrent()
        // A thrown submit is reported to the listener as a retry with code -1.
        assertEquals(listOf("retry -1"), events)
        assertEquals(KickPurgeCoordinator.TapAction.CONFIRM_RESUBMIT, coordinator.tap("g", "u"))

        replies += { KickPurgeCallResult.Failed(1301) }
        coordinator.purge("g", "u")
        scope.runCurrent()
        replies += { KickPurgeCallResult.Missing }
        coordinator.purge("g", "u")
        scope.runCurrent()
        // All three submits reuse request id r1 instead of drawing a new one.
        assertEquals(listOf("submit r1", "submit r1", "submit r1"), calls)
        assertEquals(listOf("retry -1", "retry 1301", "unknown 0"), events)
        // unknown but not server-lost: follow up with a query; a non-retryable unknown must be resubmitted
        assertEquals(KickPurgeCoordinator.TapAction.QUERY, coordinator.tap("g", "u"))
        coordinator.onBusinessMessage("r1:unknown:0:final")
        // The final unknown event is not retryable, so the offer changes from query to resubmit.
        assertEquals(KickPurgeCoordinator.TapAction.CONFIRM_RESUBMIT, coordinator.tap("g", "u"))

        // a reply that arrives after the account switched is dropped
        replies += { owner = "other"; KickPurgeCallResult.Found(outcome("r1", KickPurgeState.COMPLETED, 3)) }
        coordinator.query("g", "u")
        scope.runCurrent()
        owner = "admin"
        // The COMPLETED reply arrived while the owner was "other", so the admin's job is not
        // marked as kicked.
        assertFalse(coordinator.isKicked("g", "u"))
        // blank input never reaches the server
        coordinator.purge("", "u")
        // No reply is queued for this call, and the logged callbacks must end with started.
        assertEquals("started", events.last())
    }
}
