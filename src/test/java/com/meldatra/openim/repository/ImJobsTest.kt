/*
 * Checks messaging, conversation lists, friends and groups through the app's repositories from the
 * global Koin graph on the in-process ImServer. Tests act as one user, then sign in as another to
 * read what the first caused, since the signed-in session decides whose data a repository returns.
 * setUp registers three fresh users per test, and tearDown signs the session out.
 */
package com.meldatra.openim.repository

import com.meldatra.core.core.VChatCore
import com.meldatra.core.entity.kotlin.ForwardMessageItem
import com.meldatra.core.repository.contract.IConversationRepository
import com.meldatra.core.repository.contract.IFriendRepository
import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.core.repository.contract.IMessageRepository
import com.meldatra.openim.event.OpenIMEvent
import com.meldatra.openim.event.OpenIMEventHub
import io.openim.android.sdk.OpenIMClient
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import localserver.ImServer
import localserver.addFriend
import localserver.handleFriendRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.Koin
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/** IM jobs through the app's repositories (from its Koin graph) on the in-process IM server: messages and groups. */
@RunWith(RobolectricTestRunner::class)
class ImJobsTest {

    private lateinit var koin: Koin
    /**
     * Same id scheme as the extras test, but from 700_000: nanoTime % 90_000 = 12_345 gives base
     * 823_450 and users 823451 to 823453.
     */
    private val base = 700_000L + System.nanoTime() % 90_000L * 10
    private val a = "${base + 1}"
    private val b = "${base + 2}"
    private val c = "${base + 3}"

    @Before
    fun setUp() {
        koin = GlobalContext.get()
        listOf(a to "Ann", b to "Ben", c to "Cat").forEach { (id, name) -> ImServer.registerUser(id, name, "") }
    }

    @After
    fun tearDown() {
        runBlocking { signOut() }
    }

    @Test
    fun messageFromAShowsInBsConversationListAndHistory() = runBlocking {
        val messages = koin.get<IMessageRepository>()
        signIn(a)
        // A one-to-one conversation is looked up by the peer's id with group id 0; the group form
        // passes 0 and the group id.
        val conversationID = messages.getConversationID(b.toLong(), 0L)!!
        val sent = messages.sendTextMessage(conversationID, b, "", "hello Ben", null)
        assertEquals(a, sent?.sendID)

        signIn(b)
        val conversations = koin.get<IConversationRepository>()
        conversations.initializeFlow()
        conversations.fetchChatSessionList()
        val row = conversations.getMessageSessionsState().value.single { it.conversationID == conversationID }
        assertEquals(a, row.userID)
        // One unread message: b has not yet opened the conversation a wrote to once.
        assertEquals(1, row.unreadCount)
        val history = messages.loadMessages(conversationID, null, 20)
        assertEquals(listOf("hello Ben"), history.messages.map { it.textElem?.content })
        assertEquals(a, history.messages.single().sendID)
    }

    @Test
    fun messageForwardedByAReachesC() = runBlocking {
        val messages = koin.get<IMessageRepository>()
        signIn(a)
        val toB = messages.getConversationID(b.toLong(), 0L)!!
        val sent = messages.sendTextMessage(toB, b, "", "see you at 8", null)!!
        // Only c is a target and no group is, and the single result must report ok.
        val results = messages.forwardChatMessages(
            listOf(ForwardMessageItem(clientMsgID = sent.clientMsgID, conversationID = toB)), listOf(c), emptyList())
        assertTrue(results.single().ok)

        signIn(c)
        // c reads the message in its own one-to-one conversation with a, the sender.
        val fromA = messages.getConversationID(a.toLong(), 0L)!!
        assertEquals(listOf("see you at 8"), messages.loadMessages(fromA, null, 20).messages.map { it.textElem?.content })
    }

    @Test
    fun aSyncAfterTheSignInSyncEndsWithTheListNoLongerSyncing() = runBlocking {
        OpenIMEventHub.registerListeners(OpenIMClient.getInstance())
        signIn(b)
        val conversations = koin.get<IConversationRepository>()
        conversations.initializeFlow()
        // a total that shows the list has taken in every event before it
        suspend fun listHears(total: Int) = withTimeout(10_000) {
            // Resends the event every 50 ms until the count reads total, since an early send may
            // go unheard; withTimeout fails the test after 10 s.
            while (conversations.getTotalUnreadCount().value != total) {
                OpenIMEventHub.dispatch(OpenIMEvent.Conversation.TotalUnreadChanged(total))
                delay(50)
            }
        }
        listHears(9)
        // a reconnect's sync, after the sign-in sync has ended
        ImServer.syncForListener(OpenIMClient.getInstance().session)
        listHears(10)
        // A sync that starts after the first one has ended must not set the list back to syncing
        // once its events are through.
        assertFalse(conversations.getInitialSyncInProgress().value)
    }

    @Test
    fun theFriendListCarriesWhenTheFriendshipBegan() = runBlocking {
        val registered = ImServer.tx { ImServer.users.getValue(b).createTime }
        // Spins until the server clock passes b's registration time, so the friendship's
        // createTime differs from it and the assertion can tell the two apart.
        while (ImServer.now() <= registered) Thread.yield()
        ImServer.addFriend(a, b, "hi", null)
        ImServer.handleFriendRequest(b, a, true, null)
        signIn(a)
        // The friend list is a flow; first waits up to 10 s for an emission that contains b.
        val ben = withTimeout(10_000) {
            koin.get<IFriendRepository>().getFriendList(a.toLong(), true).first { list -> list.any { it.userID == b } }
        }.single { it.userID == b }
        assertEquals(ImServer.tx { ImServer.friends.getValue(a).getValue(b).createTime }, ben.createTime)
    }

    @Test
    fun groupCreateKickAndQuitUpdateTheGroupLists() = runBlocking {
        val groups = koin.get<IGroupListRepository>()
        signIn(a)
        val created = groups.createGroup("Trip", "", "", listOf(b, c))
        assertTrue(groups.refresh()!!.any { it.groupId == created.groupId })
        assertEquals(setOf(a, b, c), groups.getGroupMembers(created.groupId).map { it.openIMUserID }.toSet())
        // The kick is made while a, who created the group, is signed in.
        groups.kickGroupMember(created.groupId, b)

        signIn(b)
        // b no longer lists the group, while c, who was not kicked, still does.
        assertTrue(groups.refresh()!!.none { it.groupId == created.groupId })
        signIn(c)
        assertTrue(groups.refresh()!!.any { it.groupId == created.groupId })
        // c leaves on its own, and the refresh then drops the group from c's list too.
        groups.quitGroup(created.groupId)
        assertTrue(groups.refresh()!!.none { it.groupId == created.groupId })

        signIn(a)
        // a sees itself as the only member left after one kick and one quit.
        assertEquals(listOf(a), groups.getGroupMembers(created.groupId).map { it.openIMUserID })
    }
}
