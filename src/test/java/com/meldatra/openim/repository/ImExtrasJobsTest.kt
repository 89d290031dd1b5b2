/*
 * Runs favourites, file upload and download, and group purges through repositories from the app's
 * global Koin graph against the in-process ImServer. Each test registers three fresh users in
 * setUp, signs one in through the shared signIn helper before calling a repository, and tearDown
 * signs the session out again. Whoever is signed in at a call decides who acts, so the purge test
 * switches users in a fixed order.
 */
package com.meldatra.openim.repository

import com.meldatra.core.core.VChatCore
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.core.database.entity.PictureElemData
import com.meldatra.core.departedcleanup.CapabilityResult
import com.meldatra.core.departedcleanup.DepartedCleanupResult
import com.meldatra.core.kickpurge.KickPurgeCallResult
import com.meldatra.core.kickpurge.KickPurgeState
import com.meldatra.core.repository.contract.ICollectRepository
import com.meldatra.core.repository.contract.IDepartedCleanupRepository
import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.core.repository.contract.IKickPurgeRepository
import com.meldatra.core.repository.contract.IMessageRepository
import com.meldatra.openim.bridge.OpenIMFileUploader
import com.meldatra.openim.bridge.OpenIMMediaTransport
import com.meldatra.openim.mapper.CollectMapper
import java.io.File
import kotlinx.coroutines.runBlocking
import localserver.ImServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.Koin
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** IM jobs beyond messages through the app's repositories: favourites, file upload and download, kick-purge. */
@RunWith(RobolectricTestRunner::class)
class ImExtrasJobsTest {

    private lateinit var koin: Koin
    /**
     * Ids are new per test instance and run: with nanoTime % 90_000 = 12_345, base is 923_450 and
     * the users are 923451, 923452 and 923453; bases step by 10, so two different bases never
     * share an id.
     */
    private val base = 800_000L + System.nanoTime() % 90_000L * 10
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
        // signOut suspends, hence runBlocking; it logs out only if someone is signed in, so a test
        // that failed before signing in still tears down.
        runBlocking { signOut() }
    }

    @Test
    fun favouritesAreAddedListedAndDeleted() = runBlocking {
        signIn(a)
        val collects = koin.get<ICollectRepository>()
        val kept = collects.addCollect(101, "{\"content\":\"Meet at 8\"}", "si_x", 1, "Ben", b, "Ben")
        collects.addCollect(101, "{\"content\":\"Bring tea\"}", "si_x", 1, "Ben", b, "Ben")
        // A page of one out of two favourites: total counts both, and hasMore reports the one left
        // over.
        val page = collects.getCollects(101, 0, 1)
        assertEquals(2, page.total)
        assertTrue(page.hasMore)
        assertEquals(listOf("Meet at 8"), collects.getCollectsByIds(listOf(kept.id)).map { it.content })
        // Deleting by id leaves only the other favourite, in a page large enough to hold all of
        // them.
        collects.deleteCollects(listOf(kept.id))
        assertEquals(listOf("Bring tea"), collects.getCollects(101, 0, 10).collects.map { it.content })
    }

    @Test
    fun aFavouritedPictureWithNoThumbnailShowsThePictureItself() = runBlocking {
        signIn(a)
        val collects = koin.get<ICollectRepository>()
        val url = "http://127.0.0.1/beach.jpg"
        val picture = ChatMessageEntity(clientMsgID = "m_$base", sendID = b, conversationID = "si_x", contentType = 102,
            sendTime = 1L, createTime = 1L, sessionType = 1, ownerId = a, pictureElem = PictureElemData(sourceUrl = url))
        // The stored content comes from a picture message that has only a source URL, so the
        // listed smallPicturePath must fall back to that URL.
        collects.addCollect(102, CollectMapper.buildElemJson(picture), "si_x", 1, "Ben", b, "Ben")
        assertEquals(listOf(url), collects.getCollects(102, 0, 10).collects.map { it.smallPicturePath })
    }

    @Test
    fun uploadedFileDownloadsFromItsUrl() = runBlocking {
        signIn(a)
        val dir = RuntimeEnvironment.getApplication().cacheDir
        // Byte i is i*31 truncated to a byte, so any lost or shifted byte fails the array
        // comparison.
        val bytes = ByteArray(70_000) { (it * 31).toByte() }
        val url = OpenIMFileUploader.upload(File(dir, "notes.bin").apply { writeBytes(bytes) }.path)
        assertTrue(url.startsWith("http://127.0.0.1:"))
        assertArrayEquals(bytes, OpenIMMediaTransport.download(url, File(dir, "copy.bin")).readBytes())
    }

    @Test
    fun kickPurgeAndDepartedCleanupRemoveTheMembersMessages() = runBlocking {
        val groups = koin.get<IGroupListRepository>()
        val messages = koin.get<IMessageRepository>()
        signIn(a)
        val group = groups.createGroup("Club", memberIds = listOf(b, c))
        val conversationID = messages.getConversationID(0L, group.groupId)!!
        messages.sendTextMessage(conversationID, "", "${group.groupId}", "from Ann")
        // Each member posts one message; the loop ends with c signed in, so the quitGroup below is
        // c leaving.
        for (member in listOf(b, c)) {
            signIn(member)
            messages.sendTextMessage(conversationID, "", "${group.groupId}", "from $member")
        }
        groups.quitGroup(group.groupId)

        signIn(a)
        // As the creator, a asks to purge b's messages under a request id; the cast fails unless
        // the result is Found, and removedCount 1 is b's single message.
        val purged = koin.get<IKickPurgeRepository>().submit("${group.groupId}", b, "req-$base") as KickPurgeCallResult.Found
        assertEquals(KickPurgeState.COMPLETED to 1L, purged.outcome.state to purged.outcome.removedCount)
        // The same request id, queried later, must return an equal result.
        assertEquals(purged, koin.get<IKickPurgeRepository>().query("req-$base"))
        val cleanup = koin.get<IDepartedCleanupRepository>()
        assertEquals(CapabilityResult.Allowed(true), cleanup.getCapability("${group.groupId}"))
        assertTrue(cleanup.purge("${group.groupId}", c, "dep-$base") is DepartedCleanupResult.Accepted)
        // Only a is left in the member list.
        assertEquals(listOf(a), groups.getGroupMembers(group.groupId).map { it.openIMUserID })
        // Messages with a content type of 1000 or more are left out, so only the members' texts
        // count, and a's alone must survive both purges.
        val left = messages.loadMessages(conversationID, null, 20).messages.filter { it.contentType < 1000 }
        assertEquals(listOf("from Ann"), left.map { it.textElem?.content })
    }
}
