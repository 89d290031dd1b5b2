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
import localserver.ImServer
import localserver.addFriend
import localserver.handleFriendRequest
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
        val phone = (System.nanoTime() % 100_000_000L).toString().padStart(8, '1')
        chat.sendCode("+65", phone, 1).first()
        val code = ShadowLog.getLogs().last { "+65 $phone" in it.msg }.msg.takeLast(6)
        return chat.register("+65", phone, code, "pw-$name", name).first().data!!
    }

    private suspend fun signIn(cert: LoginCertificate): String {
        signOut()
        koin.get<PreferencesManager>().openImChatToken = cert.chatToken
        VChatCore.openIMClientManager.login(cert.userID, cert.imToken)
        return cert.userID
    }

    private suspend fun signOut() {
        val manager = VChatCore.openIMClientManager
        if (manager.currentUserID.isNotEmpty()) manager.logout(manager.currentUserID)
    }

    private fun befriend(a: String, b: String) {
        ImServer.addFriend(a, b, "", "")
        ImServer.handleFriendRequest(b, a, true, "")
    }

    private fun errCodeOf(block: suspend () -> Unit): Int = runBlocking {
        try { block(); 0 } catch (e: ChatPortalException) { e.errCode }
    }

    @Test
    fun tagsHoldFriendsOnly() = runBlocking {
        val a = signIn(account("Ann"))
        val b = account("Ben").userID
        val c = account("Cat").userID
        befriend(a, b)
        val tag = chat.createTag("Team").first().data!!
        assertEquals(20500, chat.createTag("Team").first().errCode)
        assertEquals(0, chat.addTagMembers(tag.id.toInt(), listOf(b)).first().errCode)
        assertEquals(1303, chat.addTagMembers(tag.id.toInt(), listOf(c)).first().errCode)
        assertEquals(listOf(b), chat.getTagMembers(tag.id.toInt()).first().data!!.map { it.memberId })
        chat.updateTag(tag.id.toInt(), "Crew").first()
        val listed = chat.getTagsWithLimit().first().data!!.tags!!.single()
        assertEquals("Crew" to 1, listed.tagName to listed.tagCount)
        chat.deleteTags(listOf(tag.id.toInt())).first()
        assertTrue(chat.getTagsWithLimit().first().data!!.tags!!.isEmpty())
    }

    @Test
    fun quickRepliesFollowTheRevision() = runBlocking {
        signIn(account("Ann").also { business(it.userID) })
        val replies = koin.get<IQuickReplyRepository>()
        val first = (replies.load() as QuickReplyResult.Success).snapshot
        val withCategory = (replies.saveCategory(first.revision, null, "Greetings") as QuickReplyResult.Success).snapshot
        val category = withCategory.categories.single()
        val draft = QuickReplyItemDraft(null, "hi", category.id, QuickReplyType.TEXT, "Hello there", null)
        val saved = (replies.saveItem(withCategory.revision, draft) as QuickReplyResult.Success).snapshot
        assertEquals(listOf("Hello there"), saved.items.map { it.text })
        assertEquals(QuickReplyResult.Conflict, replies.deleteItem(first.revision, saved.items.single().id))
    }

    @Test
    fun broadcastReachesTheRecipientAndIsKept() = runBlocking {
        val bCert = account("Ben")
        val a = signIn(account("Ann").also { business(it.userID) })
        assertTrue(koin.get<BroadcastConfigRepository>().refresh().data!!.enabled)
        val content = JsonObject().apply { addProperty("content", "Sale today") }
        val sent = chat.sendBatchMessage(listOf(BatchMessageTarget("user", bCert.userID)), 101, content).first().data!!
        assertEquals("completed", sent.aggregateStatus)
        assertEquals(1, chat.getBatchMessageHistoryList(1).first().data!!.total)

        signIn(bCert)
        val messages = koin.get<IMessageRepository>()
        val fromA = messages.getConversationID(a.toLong(), 0L)!!
        assertEquals(listOf("Sale today"), messages.loadMessages(fromA, null, 20).messages.map { it.textElem?.content })
    }

    @Test
    fun stickersAreAddedReorderedAndDeleted() = runBlocking {
        signIn(account("Ann"))
        val e1 = chat.customEmojiAdd("http://127.0.0.1/files/x/a.png", 1200, "image/png").first().data!!.id!!
        val e2 = chat.customEmojiAdd("http://127.0.0.1/files/y/b.gif", 3400, "image/gif").first().data!!.id!!
        assertEquals(100, chat.customEmojiAdd("http://127.0.0.1/c.txt", 10, "text/plain").first().errCode)
        chat.customEmojiReorder(listOf(e2, e1)).first()
        assertEquals(listOf(e2, e1), chat.customEmojiList().first().data!!.items.map { it.id })
        chat.customEmojiDelete(listOf(e2)).first()
        assertEquals(listOf(e1), chat.customEmojiList().first().data!!.items.map { it.id })
    }

    @Test
    fun reportOncePerDayAndFeedbackNeedsContent() = runBlocking {
        val b = account("Ben").userID
        signIn(account("Ann"))
        assertEquals(0, chat.submitReport(1, reportedUserID = b, reason = 2, description = "spam").first().errCode)
        assertEquals(20202, chat.submitReport(1, reportedUserID = b, reason = 2, description = "again").first().errCode)
        assertEquals(0, chat.submitFeedback("The app works").first().errCode)
        assertEquals(100, chat.submitFeedback(" ").first().errCode)
    }

    @Test
    fun userQrCodeResolvesToItsOwner() = runBlocking {
        val bCert = account("Ben")
        val a = signIn(account("Ann"))
        val content = chat.qrGenerate("u").first().data!!.qrContent
        signIn(bCert)
        val resolved = chat.qrResolve(content.substringAfterLast('/')).first().data!!
        assertEquals("user" to a, resolved.type to resolved.userID)
        assertFalse(resolved.isFriend)
        assertEquals(20100, chat.qrResolve("nope").first().errCode)
    }

    @Test
    fun privacySettingsAreStoredAndReadBack() = runBlocking {
        val a = signIn(account("Ann"))
        assertEquals(0, chat.updateUserInfo(needFriendVerification = 0, allowVoiceCallInvitation = 0).first().errCode)
        val me = chat.findUserFullSuspend(a).data!!.users.single()
        assertEquals(0 to 0, me.needFriendVerification to me.allowVoiceCallInvitation)
    }

    @Test
    fun businessAccountStatusAndConfigArePublished() = runBlocking {
        signIn(account("Ann").also { business(it.userID) })
        val business = koin.get<IBusinessAccountRepository>()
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
        chat.updateUserInfo(needGroupInviteVerification = 0).first()
        val a = signIn(account("Ann"))
        val group = koin.get<IGroupListRepository>().createGroup("Club", memberIds = listOf(x))
        val invitations = koin.get<IGroupInvitationRepository>()
        val sent = invitations.dispatch(group.groupId, listOf(bCert.userID.toLong(), cCert.userID.toLong(), x.toLong()))
        assertEquals(listOf(bCert.userID), sent.directInviteeIDs)
        assertEquals(listOf(cCert.userID), sent.invitationInviteeIDs)

        signIn(cCert)
        val received = invitations.list("invitee", null, 1, 20).items.single()
        assertEquals(a to GroupInvitationStatus.PENDING, received.inviterUserID to received.status)
        assertFalse(invitations.accept(received.invitationID).awaitingAdminApproval)
        assertEquals(20732, errCodeOf { invitations.reject(received.invitationID) })
        val members = koin.get<IGroupListRepository>().getGroupMembers(group.groupId).map { it.openIMUserID }
        assertEquals(setOf(a, x, bCert.userID, cCert.userID), members.toSet())
    }
}
