/*
 * Runs chat room jobs under Robolectric against the local ImServer: size limits on picked media
 * and files, an album's two-video cap, joining through a shared group card, deleting a departed
 * member's messages, a chat with no messages opened from a profile, and the unread-jump button.
 * inChatWithPia sets up Tess and Pia as friends, maps the png and mp4 extensions, grants media
 * permissions, signs in, opens Pia's chat and then runs the test body with the AuthApp as
 * receiver. pick drives the function panel and answers the started picker with the files' URIs.
 * sparse makes large files without writing data. contentTypesAt and toasts read back what reached
 * Pia's history and what the app said.
 */
package com.meldatra.ui.chat.room

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.webkit.MimeTypeMap
import android.view.View
import android.widget.TextView
import com.meldatra.core.departedcleanup.DepartedCleanupCoordinator
import com.meldatra.sdk.R
import com.meldatra.sdk.databinding.DialogMessageOptionsBinding
import com.meldatra.ui.chat.groupProfile.GroupProfileFragment
import com.meldatra.ui.chat.room.dialog.MessageOption
import com.meldatra.ui.chat.room.dialog.MessageOptionAdapter
import com.meldatra.ui.chat.room.viewholder.base.BaseReceivedMessageViewHolder
import io.openim.android.sdk.models.CustomElem
import io.openim.android.sdk.models.Message
import localserver.createGroup
import localserver.isInGroup
import localserver.quitGroup
import localserver.send
import org.koin.core.context.GlobalContext
import org.robolectric.shadows.ShadowDialog
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.ui.auth.AuthApp
import com.meldatra.ui.jobs.Jobs
import com.meldatra.ui.jobs.await
import com.meldatra.ui.jobs.openChat
import com.meldatra.ui.jobs.jumpToFirstUnread
import com.meldatra.ui.jobs.row
import com.meldatra.ui.jobs.signInAs
import com.meldatra.ui.jobs.openProfile
import com.meldatra.ui.jobs.backToChatsThroughTheProfile
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import localserver.ImServer
import localserver.allConversations
import localserver.clearConversation
import localserver.oneConversation
import localserver.history
import localserver.markRead
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Chat room jobs that run through first-commit calls: picking media, shared group cards, joining, departed members. */
@RunWith(RobolectricTestRunner::class)
class RoomJobsTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Reads the shown toasts' custom views and keeps each one's tv_title text; a toast without
     * such a view or text is dropped.
     */
    private fun toasts() = shadowOf(context).shownToasts.mapNotNull { it.view?.findViewById<TextView>(ResourceIds.tv_title)?.text?.toString() }

    /**
     * The content types in userID's chat with peer; an empty list while no such conversation
     * exists, so awaits can poll before the first message arrives.
     */
    private fun contentTypesAt(userID: String, peer: String): List<Int> {
        val conv = ImServer.allConversations(userID).firstOrNull { it.userID == peer } ?: return emptyList()
        return ImServer.history(userID, conv.conversationID, null, 50).messageList.map { it.contentType }
    }

    /** Signed in with a friend, Pia, whose chat is opened from the conversation list. */
    private fun inChatWithPia(block: AuthApp.(room: BaseChatFragment, me: String, pia: String) -> Unit) {
        val me = Jobs.account("Tess")
        val pia = Jobs.account("Pia")
        Jobs.friends(me.id, pia.id)
        // Pia's greeting gives Tess a chat row for Pia before sign-in.
        Jobs.text(pia.id, "hello", to = me.id)
        // Maps the png and mp4 extensions on the shadow MimeTypeMap, so picked files get a type
        // from their extension.
        shadowOf(MimeTypeMap.getSingleton()).apply {
            addExtensionMimeTypeMapping("png", "image/png")
            addExtensionMimeTypeMapping("mp4", "video/mp4")
        }
        AuthApp().use { app ->
            app.signInAs(me.phone)
            // Grants image and video read permissions before the chat opens, so the picker starts
            // without a permission request.
            shadowOf(context).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
            // Opens Pia's chat and hands the room and both ids to the test body, with the app as
            // receiver.
            app.block(app.openChat("Pia"), me.id, pia.id)
        }
    }

    /** Picks [files] with the room's function button titled [button]. */
    private fun AuthApp.pick(room: BaseChatFragment, button: Int, vararg files: File) {
        val buttons = room.binding.rvFunctionButtons
        // the function panel stays open after a pick
        if (!buttons.isShown) tap(room.binding.ivAdd)
        // button is a string resource id; the panel's entry is found by that string's text.
        val label = context.getString(button)
        await { buttons.row(label) != null }
        tap(buttons.row(label)!!)
        // The tap starts the picker for a result from the controller's activity; it is read back
        // here and answered directly.
        val activity = shadowOf(controller.get())
        val picker = activity.nextStartedActivityForResult
        val uris = files.map { Uri.fromFile(it) }
        // The first URI starts the ClipData and each further one is added as an item; files must
        // not be empty, or uris[0] throws.
        val clip = ClipData.newRawUri(null, uris[0]).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
        // The result carries both data, set to the first URI, and the clipData holding every URI.
        activity.receiveResult(picker.intent, Activity.RESULT_OK, Intent().apply { data = uris[0]; clipData = clip })
    }

    /** A file of [megabytes] MB that takes no disk space. */
    private fun sparse(name: String, megabytes: Long) =
        File(context.filesDir, name).also { RandomAccessFile(it, "rw").use { f -> f.setLength(megabytes shl 20) } }

    @Test
    fun aPickedFileOverTheUploadLimitIsRefusedAndTheOthersAreSent() = inChatWithPia { room, me, pia ->
        // a member may send videos up to 100 MB
        val video = sparse("long.mp4", 101)
        // A 40 by 30 red PNG, small enough to stay under any limit.
        val photo = File(context.filesDir, "red.png").also { file ->
            file.writeBytes(ByteArrayOutputStream().also {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it)
            }.toByteArray())
        }
        // Picks the oversized video together with the photo in one pick.
        pick(room, StringResources.image, video, photo)

        // The refusal text is the video-limit string formatted with 100.
        val refused = context.getString(StringResources.file_size_limit_exceeded_video, 100L)
        // Waits for both the refusal toast and a message of content type 102 reaching Pia; no
        // message of type 104 may have arrived.
        await { refused in toasts() && 102 in contentTypesAt(pia, me) }
        assertTrue(104 !in contentTypesAt(pia, me))
    }

    /**
     * Builds a box of a 4-byte big-endian length (8 plus the body), the 4-byte type, then the
     * body; example: atom("mdat", 64 bytes) is 72 bytes long and starts with 72.
     */
    private fun atom(type: String, body: ByteArray) =
        ByteBuffer.allocate(8 + body.size).putInt(8 + body.size).put(type.toByteArray()).put(body).array()

    @Test
    fun anAlbumTakesTwoVideosAndAFileOverTheFileLimitIsRefused() = inChatWithPia { room, me, pia ->
        val clip = atom("ftyp", "isom".toByteArray() + ByteArray(4)) + atom("mdat", ByteArray(64)) + atom("moov", ByteArray(8))
        val clips = (1..3).map { n -> File(context.filesDir, "clip$n.mp4").apply { writeBytes(clip) } }
        // Counts messages of content type 104 or 105 that reached Pia.
        fun sent() = contentTypesAt(pia, me).count { it == 104 || it == 105 }
        pick(room, StringResources.image, *clips.toTypedArray())
        // Three clips picked at once give the two-video toast while exactly two reach Pia.
        await { context.getString(StringResources.max_two_videos) in toasts() && sent() == 2 }

        // a file outside the album is checked against the file limit (100 MB for a member)
        pick(room, StringResources.file, sparse("big.pdf", 101))
        // A 101 MB file picked outside the album draws the file-limit toast formatted with 100.
        await { context.getString(StringResources.file_size_limit_exceeded_file, 100L) in toasts() }
        // Still two after the refusal: the oversized file sent nothing.
        assertEquals(2, sent())
    }

    /** A group [owner] makes with [members]; anyone may join it without approval. */
    private fun group(owner: String, name: String, vararg members: String): String =
        ImServer.createGroup(owner, members.toList(), null, io.openim.android.sdk.models.GroupInfo().apply {
            groupName = name
            needVerification = 2
        }, null).groupID

    /** The content of the message in the room that shows [text], once it is on screen with a size. */
    private fun AuthApp.message(room: BaseChatFragment, text: String): View {
        val list = room.binding.recyclerViewMessages
        await { list.row(text) != null }
        // The row shows a received message, so its holder is a received-message holder whose
        // content view is returned.
        val content = (list.getChildViewHolder(list.row(text)!!) as BaseReceivedMessageViewHolder).getContentView()!!
        await { content.width > 0 && content.height > 0 && content.getGlobalVisibleRect(Rect()) }
        return content
    }

    @Test
    fun aSharedGroupCardOpensTheGroupWhereTheUserJoins() = inChatWithPia { room, me, pia ->
        val trip = group(pia, "Trip")
        // A custom message of type 110 with a unique clientMsgID; GroupID goes into the JSON
        // unquoted, so it must be numeric, as the later toLong comparison also assumes.
        ImServer.send(pia, Message().apply {
            clientMsgID = "card" + System.nanoTime(); createTime = System.currentTimeMillis(); contentType = 110
            customElem = CustomElem().apply { data = """{"GroupID":$trip,"GroupName":"Trip","UserCount":1,"Info":"Weekend trips"}""" }
        }, me, null)

        // The card is found by its Info text; tapping it asks for confirmation before opening the
        // group's profile.
        tap(message(room, "Weekend trips"))
        tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvConfirm)!!)
        // The opened profile is checked to be for "Trip" before joining.
        val profile = screen<GroupProfileFragment>().requireView()
        assertEquals("Trip", profile.findViewById<TextView>(R.id.tv_group_name)!!.text.toString())
        tap(profile.findViewById<View>(R.id.btn_join_group)!!)
        // Waits until the server has Tess in the group and the room on top is the one for that
        // group id.
        await { ImServer.isInGroup(me, trip) && (top() as? BaseChatFragment)?.viewModel?.roomGroupId == trip.toLong() }
    }

    @Test
    fun anAdminMayDeleteTheMessagesOfAMemberWhoLeft() {
        val me = Jobs.account("Tess")
        val bo = Jobs.account("Bo")
        // Tess owns "Crew" with Bo as a member.
        val crew = group(me.id, "Crew", bo.id)
        Jobs.text(bo.id, "bye all", group = crew)
        ImServer.quitGroup(bo.id, crew)
        AuthApp().use { app ->
            app.signInAs(me.phone)
            val room = app.openChat("Crew")
            // Takes the coordinator from Koin's global context and waits until it reports "Crew"
            // as departed before the long press.
            val departed = GlobalContext.get().get<DepartedCleanupCoordinator>()
            app.await { departed.isDeparted(crew) }

            // a long press: on screen with a size (AuthApp.tap has no long press)
            app.message(room, "bye all").performLongClick()
            app.await { room.childFragmentManager.findFragmentByTag("MessageOptions")?.view != null }
            val options = DialogMessageOptionsBinding.bind(room.childFragmentManager.findFragmentByTag("MessageOptions")!!.requireView()).recyclerViewOptions
            // The option to delete a departed member's messages must be among those offered, which
            // the assert checks.
            val delete = (options.adapter as MessageOptionAdapter).options.indexOf(MessageOption.DELETE_DEPARTED_MEMBER_MESSAGES)
            assertTrue(delete >= 0)
            app.await { options.findViewHolderForAdapterPosition(delete) != null }
            app.tap(options.findViewHolderForAdapterPosition(delete)!!.itemView)
            // Confirms the deletion in the latest dialog.
            app.tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvConfirm)!!)
            // confirmed, Bo's messages leave the room
            app.await { room.binding.recyclerViewMessages.row("bye all") == null }
        }
    }

    @Test
    fun aChatWithNoMessageOpensFromTheFriendsProfileWithTheirNameAndLeavesNoRow() {
        val me = Jobs.account("Tess")
        val pia = Jobs.account("Pia").id
        Jobs.friends(me.id, pia)
        // the chat deleted (on another device): it holds no message until Pia's next
        ImServer.clearConversation(me.id, ImServer.oneConversation(me.id, pia, 1).conversationID, keep = false)
        AuthApp().use { app ->
            app.signInAs(me.phone)
            // The profile's button opens the chat with Pia.
            app.tap(app.openProfile("Pia").bindings!!.button)
            val room = app.screen<BaseChatFragment>()
            // The room shows Pia's name even with no message in it.
            app.await { room.bindings?.tvRoomName?.text?.toString() == "Pia" }

            // Back to the profile, the contacts, then the chat list: nothing was written, so no row for Pia
            val news = app.backToChatsThroughTheProfile(room)
            // Back on the chat list, the empty view shows and no row is for Pia.
            app.await { news.mBinding.llEmpty.isShown && news.mBinding.rvNewsFragmentList.row("Pia") == null }
        }
    }

    @Test
    fun aChatOpenedWithUnreadMessagesOffersAJumpToTheFirstOfThem() {
        val me = Jobs.account("Mia")
        val pia = Jobs.account("Pia").id
        val ray = Jobs.account("Ray").id
        val quin = Jobs.account("Quin").id
        listOf(pia, ray, quin).forEach { Jobs.friends(me.id, it) }
        // Mia reads Pia's first 5 messages; Pia sends 50 more, more than the room loads on opening (two pages of 20)
        (1..5).forEach { Jobs.text(pia, "seen %02d".format(it), to = me.id) }
        // Marks the conversation read after Pia's five "seen" messages; everything sent after them
        // is unread.
        ImServer.markRead(me.id, ImServer.oneConversation(me.id, pia, 1).conversationID)
        (1..50).forEach { Jobs.text(pia, "new %02d".format(it), to = me.id) }
        (1..3).forEach { Jobs.text(ray, "new %02d".format(it), to = me.id) }
        (1..30).forEach { Jobs.text(quin, "new %02d".format(it), to = me.id) }
        // The app starts only after all messages are sent, so every unread count is fixed.
        AuthApp().use { app ->
            app.signInAs(me.phone)
            // Ray's 3 unread messages are on screen as the room opens: no button
            val few = app.openChat("Ray").bindings!!
            // Ray's "new 01" is visible as the room opens, and the unread button stays hidden.
            app.await { few.recyclerViewMessages.row("new 01")?.getGlobalVisibleRect(Rect()) == true && !few.fabUnread.isShown }
            app.tap(few.layoutBack)
            // Quin's button goes once Mia scrolls up to the first of his 30 by hand
            val more = app.openChat("Quin").bindings!!
            // The button shows Quin's unread count, 30.
            app.await { more.fabUnread.isShown && more.fabUnread.text.toString() == "30" }
            val quinList = more.recyclerViewMessages
            // Each poll that does not find "new 01" visible scrolls the list up by 200 pixels, so
            // the scrolling is done by hand, not by the button.
            app.await { (quinList.row("new 01")?.getGlobalVisibleRect(Rect()) == true).also { if (!it) quinList.scrollBy(0, -200) } }
            app.await { !more.fabUnread.isShown }
            // Leaves Quin's room before Pia's chat is opened through the jump helper, which
            // expects 50 unread.
            app.tap(more.layoutBack)
            // Pia's first unread message is loaded and brought into view, and the button goes
            app.jumpToFirstUnread("Pia", 50)
        }
    }
}

