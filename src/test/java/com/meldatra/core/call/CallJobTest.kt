package com.meldatra.core.call

import com.meldatra.core.call.domain.model.CallConfig
import com.meldatra.core.call.domain.model.CallState
import com.meldatra.core.call.domain.model.CallType
import com.meldatra.core.call.domain.repository.CallRepository
import com.meldatra.core.utils.CacheUtils
import com.meldatra.openim.event.OpenIMEventHub
import com.meldatra.openim.mapper.SignalingMapper
import io.openim.android.sdk.models.GroupInfo
import localserver.createGroup
import com.meldatra.ui.call.service.CallForegroundService
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.listener.OnSignalingListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import localserver.ImServer
import localserver.ImSession
import localserver.signalingAccept
import localserver.signalingHangUp
import localserver.signalingInvite
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * Calls between the app's account A (through the app's CallRepositoryActorImpl on the IM and voice-engine
 * stand-ins) and accounts B and C (other client sessions on the IM stand-in).
 */
@RunWith(RobolectricTestRunner::class)
class CallJobTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A fresh numeric id for each test instance: if `nanoTime` ends in 123456, `a` is "7123456",
     * `b` is "7123457" and the group test's `c` is "7123458".
     */
    private val a = "7" + (System.nanoTime() % 1_000_000)
    private val b = (a.toLong() + 1).toString()
    private val bob = ImSession()
    /**
     * Records B's signaling callbacks in arrival order; the tests compare it as an exact list.
     */
    private val bobHeard = mutableListOf<String>()
    private var bobInvitation: String? = null
    /** The app's own call repository: one for the process, so no repository of an earlier test still answers. */
    private val repository: CallRepository = GlobalContext.get().get()

    @Before
    fun signIn() {
        ImServer.registerUser(a, "Alice", "")
        ImServer.registerUser(b, "Bob", "")
        // A failed login raises an error through Kotlin's `error`.
        OpenIMClient.getInstance().login(object : OnBase<String> {
            override fun onError(code: Int, error: String?) = error("login failed: $code $error")
            override fun onSuccess(data: String?) = Unit
        }, a, ImServer.issueToken(a))
        OpenIMEventHub.registerListeners(OpenIMClient.getInstance())
        CacheUtils.putString("id", a)
        // The listener is in place before B logs in, so it hears every invitation.
        bob.signalingListener = object : OnSignalingListener {
            override fun onReceiveNewInvitation(info: String?) { bobHeard += "invited"; bobInvitation = info }
            override fun onInviteeAccepted(info: String?) { bobHeard += "accepted" }
            override fun onHangUp(info: String?) { bobHeard += "hung up" }
            override fun onCallEnded(info: String?) { bobHeard += "ended" }
        }
        ImServer.login(bob, b, ImServer.issueToken(b))
    }

    @After
    fun signOut() {
        OpenIMClient.getInstance().logout(null)
        ImServer.logout(bob)
    }

    /**
     * Polls every 10 ms for up to 5 s, running queued main-thread work on each pass. On timeout,
     * `check` fails with the call state and what B heard.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what; state=${repository.currentState.value}, B heard $bobHeard" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
    }

    /**
     * Runs a suspending repository call under a 5 s timeout, so a hung call fails the test.
     */
    private fun <T> call(block: suspend () -> T): T = runBlocking { withTimeout(5_000) { block() } }

    /**
     * Builds B's reply from the invitation B received, so it needs that invitation to have
     * arrived.
     */
    private fun bobsAnswer() = SignalingMapper.buildResponseReq(bobInvitation!!, b)

    @Test
    fun aCallsBWhoAcceptsAndHangsUp() {
        val config = CallConfig(CallType.SINGLE_VOICE, sessionId = 1, targetUserId = b.toLong(), targetName = "Bob")
        assertTrue(call { repository.initiateCall(config) }.isSuccess)
        // The wait covers both conditions because B's reply needs the invitation, and A's call
        // must already have its room.
        waitFor("B's incoming call") { bobInvitation != null && repository.currentCall.value?.roomID?.isNotEmpty() == true }
        assertTrue(repository.currentState.value is CallState.Outgoing)

        ImServer.signalingAccept(b, bobsAnswer())
        waitFor("A connected") { repository.currentState.value is CallState.Connected }
        // Once connected, the participant list holds exactly one entry: A's own id.
        assertEquals(a.toLong(), repository.participants.value.single().userId)

        ImServer.signalingHangUp(b, bobsAnswer())
        waitFor("A's call over") { repository.currentState.value is CallState.Idle }
        assertTrue(repository.participants.value.isEmpty())
        // B hears only its invitation; its own accept and hang-up are not sent back to it.
        assertEquals(listOf("invited"), bobHeard)
    }

    @Test
    fun aEndsTheCallWhileItsInviteIsInFlightAndBStopsRinging() {
        val config = CallConfig(CallType.SINGLE_VOICE, sessionId = 3, targetUserId = b.toLong(), targetName = "Bob")
        // A hangs up as B's phone starts ringing, before A's invite request has returned.
        bob.signalingListener = object : OnSignalingListener {
            override fun onReceiveNewInvitation(info: String?) {
                bobHeard += "invited"
                CoroutineScope(Dispatchers.Unconfined).launch { repository.endCall() }
            }
            override fun onInvitationCancelled(info: String?) { bobHeard += "cancelled" }
        }
        assertTrue(call { repository.initiateCall(config) }.isSuccess)
        waitFor("A's call over") { repository.currentState.value is CallState.Idle }
        waitFor("B told the call was cancelled") { "cancelled" in bobHeard }
        // B hears the cancellation after the invitation, and nothing else.
        assertEquals(listOf("invited", "cancelled"), bobHeard)
    }

    @Test
    fun bCallsAWhoAcceptsAndEndsTheCall() {
        bobInvitation = SignalingMapper.buildInviteReq(b, a)
        val room = ImServer.signalingInvite(b, bobInvitation, false)
        waitFor("A ringing") { repository.currentState.value is CallState.IncomingCall }
        val ringing = repository.currentCall.value!!
        assertEquals("Bob", ringing.targetName)
        // The room returned to B contains the room id that A's ringing call reports.
        assertTrue(room.contains(ringing.roomID))
        // `peekNextStartedService` only waits; `nextStartedService` then takes the started service
        // off the queue.
        waitFor("the call service") { shadowOf(app).peekNextStartedService() != null }
        assertEquals(CallForegroundService::class.java.name, shadowOf(app).nextStartedService.component?.className)

        assertTrue(call { repository.acceptCall(ringing.sessionId) }.isSuccess)
        waitFor("A connected") { repository.currentState.value is CallState.Connected }
        // A's accept reaches B as "accepted".
        assertEquals(listOf("accepted"), bobHeard)

        assertTrue(call { repository.endCall() }.isSuccess)
        // A successful `endCall` leaves the state Idle at once, with no polling needed. B then
        // hears "hung up" and then "ended".
        assertEquals(CallState.Idle, repository.currentState.value)
        assertEquals(listOf("accepted", "hung up", "ended"), bobHeard)
    }

    @Test
    fun aStartsAGroupCallAndBAndCAreInvited() {
        // Derived from `a` as `b` is, so it is also fresh for each run.
        val c = (a.toLong() + 2).toString()
        ImServer.registerUser(c, "Cara", "")
        val cara = ImSession()
        var caraInvitation: String? = null
        cara.signalingListener = object : OnSignalingListener {
            override fun onReceiveNewInvitation(info: String?) { caraInvitation = info }
        }
        ImServer.login(cara, c, ImServer.issueToken(c))
        val group = ImServer.createGroup(a, listOf(b, c), null, GroupInfo().apply { groupName = "Team" }, null).groupID
        val config = CallConfig(
            CallType.GROUP_VOICE, sessionId = 2, groupId = group.toLong(), targetName = "Team",
            invitedUserIds = listOf(b.toLong(), c.toLong()),
        )
        assertTrue(call { repository.initiateCall(config) }.isSuccess)
        waitFor("B's and C's invitations") { bobInvitation != null && caraInvitation != null }
        for (invitation in listOf(bobInvitation, caraInvitation)) {
            // Each member's invitation carries the group id of the new group.
            assertEquals(group, SignalingMapper.parseSignalingInfo(invitation)?.invitation?.groupID)
        }
        assertEquals(listOf("invited"), bobHeard)
        assertTrue(call { repository.endCall() }.isSuccess)
        // `signOut` logs out only Bob, so Cara is logged out here.
        ImServer.logout(cara)
    }
}
