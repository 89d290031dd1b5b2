/*
 * Runs business-server features against freshly registered accounts through the app's repositories
 * from Koin. Each test registers accounts with a code read from the log. It signs in by storing
 * the chat token and logging the OpenIM client in, then exercises one feature: quick replies with
 * revision checks, a batch broadcast received by another user, business account status and config,
 * or group invitations that join directly or wait for the invitee. The IM client is logged out
 * after every test, so the next test starts signed out.
 */
package com.meldatra.openim.repository

import com.google.gson.JsonObject
import com.meldatra.core.core.VChatCore
import com.meldatra.core.preferences.PreferencesManager
import com.meldatra.core.repository.BroadcastConfigRepository
import com.meldatra.core.repository.contract.BusinessLifecycleState
import com.meldatra.core.repository.contract.IBusinessAccountRepository
import com.meldatra.core.repository.contract.IGroupInvitationRepository
import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.core.repository.contract.IMessageRepository
import com.meldatra.core.repository.contract.IQuickReplyRepository
import com.meldatra.core.repository.contract.QuickReplyItemDraft
import com.meldatra.core.repository.contract.QuickReplyResult
import com.meldatra.core.repository.contract.QuickReplyType
import com.meldatra.openim.api.model.BatchMessageTarget
import com.meldatra.openim.api.model.GroupInvitationStatus
import com.meldatra.openim.api.model.LoginCertificate
import com.meldatra.openim.bridge.ChatPortalException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import com.meldatra.ui.jobs.Jobs.business
import org.junit.runner.RunWith
import org.koin.core.Koin
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** Business-server jobs through the app's repositories, for accounts registered through them. */
@RunWith(RobolectricTestRunner::class)
class BusinessJobsTest {

    private lateinit var koin: Koin
    /**
     * Resolved on each access, so it comes from the container fetched in setUp.
     */
    private val chat get() = koin.get<ChatServerRepository>()

    @Before
    fun setUp() {
        koin = GlobalContext.get()
    }

    @After
    fun tearDown() {
        runBlocking { signOut() }
    }

    /** Registers an account with the code the server logged for its phone. */
    private suspend fun account(name: String): LoginCertificate {
        // Takes an eight-character number from the clock, so each call registers a new phone.
        val phone = (System.nanoTime() % 100_000_000L).toString().padStart(8, '1')
        chat.sendCode("+65", phone, 1).first()
        // The code is the last six characters of the newest log line that names this number.
        val code = ShadowLog.getLogs().last { "+65 $phone" in it.msg }.msg.takeLast(6)
        return chat.register("+65", phone, code, "pw-$name", name).first().data!!
    }

    private suspend fun signIn(cert: LoginCertificate): String {
        // Signs any previous user out first, so the OpenIM client holds only this session.
        signOut()
        // The chat token is stored before the IM login, so both belong to the same user.
        koin.get<PreferencesManager>().openImChatToken = cert.chatToken
        VChatCore.openIMClientManager.login(cert.userID, cert.imToken)
        return cert.userID
    }

    private suspend fun signOut() {
        val manager = VChatCore.openIMClientManager
        // Logs out only when the client has a signed-in user.
        if (manager.currentUserID.isNotEmpty()) manager.logout(manager.currentUserID)
    }

    private fun errCodeOf(block: suspend () -> Unit): Int = runBlocking {
        // Returns 0 when the call succeeds; exceptions other than ChatPortalException propagate.
        try { block(); 0 } catch (e: ChatPortalException) { e.errCode }
    }

    @Test
    fun quickRepliesFollowTheRevision() = runBlocking {
        signIn(account("Ann").also { business(it.userID) })
        val replies = koin.get<IQuickReplyRepository>()
        // Each successful change returns a snapshot with a new revision, which the next write
        // quotes.
        val first = (replies.load() as QuickReplyResult.Success).snapshot
        val withCategory = (replies.saveCategory(first.revision, null, "Greetings") as QuickReplyResult.Success).snapshot
        val category = withCategory.categories.single()
        val draft = QuickReplyItemDraft(null, "hi", category.id, QuickReplyType.TEXT, "Hello there", null)
        val saved = (replies.saveItem(withCategory.revision, draft) as QuickReplyResult.Success).snapshot
        assertEquals(listOf("Hello there"), saved.items.map { it.text })
        // Deleting with the first, stale revision must be refused as a conflict.
        assertEquals(QuickReplyResult.Conflict, replies.deleteItem(first.revision, saved.items.single().id))
    }

    @Test
    fun broadcastReachesTheRecipientAndIsKept() = runBlocking {
        // Ben is registered but not passed to business; only Ann is.
        val bCert = account("Ben")
        val a = signIn(account("Ann").also { business(it.userID) })
        assertTrue(koin.get<BroadcastConfigRepository>().refresh().data!!.enabled)
        val content = JsonObject().apply { addProperty("content", "Sale today") }
        // The batch has one user target, content type 101, and content carrying the text.
        val sent = chat.sendBatchMessage(listOf(BatchMessageTarget("user", bCert.userID)), 101, content).first().data!!
        assertEquals("completed", sent.aggregateStatus)
        assertEquals(1, chat.getBatchMessageHistoryList(1).first().data!!.total)

        signIn(bCert)
        val messages = koin.get<IMessageRepository>()
        // Ben finds the conversation with Ann by her numeric user id.
        val fromA = messages.getConversationID(a.toLong(), 0L)!!
        assertEquals(listOf("Sale today"), messages.loadMessages(fromA, null, 20).messages.map { it.textElem?.content })
    }

    @Test
    fun businessAccountStatusAndConfigArePublished() = runBlocking {
        signIn(account("Ann").also { business(it.userID) })
        val business = koin.get<IBusinessAccountRepository>()
        // onSessionReady runs before both refreshes, whose results are read from lifecycleState
        // and config.
        business.onSessionReady()
        business.refreshStatus()
        business.refreshConfig()
        assertEquals(true, (business.lifecycleState.value as BusinessLifecycleState.Enabled).isBusiness)
        assertEquals(true, business.config.value!!.allowKickPurge)
    }

    @Test
    fun groupInvitationsJoinDirectlyOrWaitForTheInvitee() = runBlocking {
        val bCert = account("Ben")
        val cCert = account("Cat")
        val x = account("Xi").userID
        signIn(bCert)
        // Ben turns off invite verification and is expected to be added directly, while Cat is
        // expected to get an invitation.
        chat.updateUserInfo(needGroupInviteVerification = 0).first()
        val a = signIn(account("Ann"))
        // Xi is a member from creation, so she appears in neither result list.
        val group = koin.get<IGroupListRepository>().createGroup("Club", memberIds = listOf(x))
        val invitations = koin.get<IGroupInvitationRepository>()
        val sent = invitations.dispatch(group.groupId, listOf(bCert.userID.toLong(), cCert.userID.toLong(), x.toLong()))
        assertEquals(listOf(bCert.userID), sent.directInviteeIDs)
        assertEquals(listOf(cCert.userID), sent.invitationInviteeIDs)

        signIn(cCert)
        val received = invitations.list("invitee", null, 1, 20).items.single()
        assertEquals(a to GroupInvitationStatus.PENDING, received.inviterUserID to received.status)
        assertFalse(invitations.accept(received.invitationID).awaitingAdminApproval)
        // Rejecting an invitation that was already accepted fails with 20732.
        assertEquals(20732, errCodeOf { invitations.reject(received.invitationID) })
        val members = koin.get<IGroupListRepository>().getGroupMembers(group.groupId).map { it.openIMUserID }
        // Both invitees end up as members alongside Ann, the creator, and Xi.
        assertEquals(setOf(a, x, bCert.userID, cCert.userID), members.toSet())
    }
}
