/*
 * Drives the chat room end to end against the local ImServer: messages are seeded through Jobs and
 * ImServer, the room is reached from the chat list, and each action is checked both on screen and
 * in the friend's history on the server. Each test gets two new accounts, Mia and Pia, made
 * friends in init, so tests share no users. Helpers wait with await or idle before each assertion
 * because lists, dialogs and toasts settle asynchronously. Tests that shift ImServer.clockBehind
 * reset it in a finally block so the server's clock is not left shifted for later tests.
 */
package com.meldatra.ui.chat.room

import android.view.View
import android.widget.TextView
import chatlist.ChatListItem
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.ui.auth.AuthApp
import com.meldatra.ui.chat.room.dialog.MessageOption
import com.meldatra.ui.chat.room.viewholder.system.notice.NoticeViewHolder
import com.meldatra.ui.jobs.Jobs
import com.meldatra.ui.jobs.await
import com.meldatra.ui.jobs.contentOf
import com.meldatra.ui.jobs.longPress
import com.meldatra.ui.jobs.openChat
import com.meldatra.ui.jobs.pick
import com.meldatra.ui.jobs.row
import com.meldatra.ui.jobs.rowOf
import com.meldatra.ui.jobs.signInAs
import com.meldatra.ui.news.NewsFragment
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.ui.chat.friendDetail.FriendDetailFragment
import com.meldatra.ui.chat.idCard.CreateIDCardFragment
import com.meldatra.ui.chat.report.GroupSpotterDetailFragment
import com.meldatra.ui.chat.report.GroupSpotterFragment
import com.meldatra.ui.chat.room.multimedia.MultimediaFileDetailFragment
import com.meldatra.ui.chat.room.multimedia.MultimediaFileFragment
import com.meldatra.ui.share.UnifiedShareFragment
import com.meldatra.ui.user.BaseOtherUserInfoFragment
import io.openim.android.sdk.models.GroupInfo
import io.openim.android.sdk.models.Message
import io.openim.android.sdk.models.TextElem
import localserver.ImServer
import localserver.createGroup
import localserver.groupConversationID
import localserver.history
import localserver.revoke
import localserver.send
import localserver.setFriendRemark
import localserver.singleConversationID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * Chat room, from the app's start: reply, recall, delete for me / for everyone, favourite, merged forward, a contact
 * card, the recording bar; the one-to-one chat settings: the chat's media and a report.
 */
@RunWith(RobolectricTestRunner::class)
class ChatRoomTest {

    /**
     * JUnit creates a new instance for every test method, so each test gets fresh accounts and a
     * fresh friendship.
     */
    private val me = Jobs.account("Mia")
    private val pia = Jobs.account("Pia")

    init {
        Jobs.friends(me.id, pia.id)
    }

    /** The friend's history with me: what has reached them. */
    private fun piaSees() = ImServer.history(pia.id, singleConversationID(me.id, pia.id), null, 20).messageList.orEmpty()

    /** Signs in and opens the chat with Pia from the chat list, by a tap on its row. */
    private fun AuthApp.openChat(): BaseChatFragment {
        // Sign-in comes first; openChat("Pia") then taps Pia's row in the chat list.
        signInAs(me.phone)
        return openChat("Pia")
    }

    private fun AuthApp.send(room: BaseChatFragment, text: String) {
        // The text is set directly and sent by a tap; await returns only once it is in Pia's
        // history, so callers may act on the delivered message.
        room.bindings!!.etMessage.setText(text)
        tap(room.bindings!!.tvSend)
        await { piaSees().any { it.textElem?.content == text } }
    }


    /**
     * Takes the button from the most recently shown dialog and waits until it is shown before
     * returning it for a tap; !! fails the test if that dialog has no such view.
     */
    private fun AuthApp.dialogButton(id: Int): View = ShadowDialog.getLatestDialog().findViewById<View>(id)!!.also { idle { it.isShown } }

    @Test
    fun aFriendsMessageOpensTheChatUnderTheRemarkAndAReplyReachesThem() {
        // The remark is set before the app starts, so the room title must show it in place of
        // Pia's name.
        ImServer.setFriendRemark(me.id, listOf(pia.id), "Piapia")
        Jobs.text(pia.id, "hello from Pia", to = me.id)
        AuthApp().use { app ->
            val room = app.openChat()
            val b = room.bindings!!
            app.await { b.tvRoomName.text.toString() == "Piapia" }
            // rowOf waits for the received message, so the room has loaded before the panels are
            // checked.
            app.rowOf(room, "hello from Pia")
            // the panels stay closed until their buttons open them
            assertFalse(b.clEmoji.isShown || b.clBottomFunctionBar.isShown)
            app.tap(b.ivSticker)
            // A height above zero shows the emoji list was laid out, not only made visible.
            app.await { b.clEmoji.isShown && b.rvEmotes.height > 0 }
            app.tap(b.ivKeyboard)
            app.send(room, "hi Pia")
            // each message, received and sent, shows the time it was sent
            for (text in listOf("hello from Pia", "hi Pia")) {
                val time = app.rowOf(room, text).itemView.findViewById<TextView>(ResourceIds.tv_msg_time)!!
                app.await { time.isShown && time.width > 0 }
                // Exactly two digits, a colon and two digits, e.g. 09:05.
                assertTrue(time.text.matches(Regex("\\d{2}:\\d{2}")))
            }

            // long-press the reply and recall it: Pia's copy turns into a revoke notice
            app.longPress(room, "hi Pia")
            app.pick(room, MessageOption.RECALL)
            // The recall counts as delivered once a message of content type 2101 is in Pia's
            // history.
            app.await { piaSees().any { it.contentType == 2101 } }
            // Mia's room shows it as a notice row, whose long-press offers no message options
            app.notice(room, room.getString(StringResources.msg_revoke_self)).performLongClick()
            app.idle()
            // After the long press settles, no fragment tagged MessageOptions exists among the
            // room's child fragments, so the notice row opened no menu.
            assertNull(room.childFragmentManager.findFragmentByTag("MessageOptions"))
        }
    }

    /** The notice row that reads [text], on screen. */
    private fun AuthApp.notice(room: BaseChatFragment, text: String): View {
        val list = room.bindings!!.recyclerViewMessages
        // The row must be held by a NoticeViewHolder, so an ordinary bubble with the same text
        // does not match.
        await { list.row(text)?.let { list.getChildViewHolder(it) is NoticeViewHolder } == true }
        // Waiting until the row is shown with a height lets callers tap or long-press it.
        return list.row(text)!!.also { row -> idle { row.isShown && row.height > 0 } }
    }

    @Test
    fun aMessageRecalledInAGroupReadsAsANoticeOfWhoRecalledIt() {
        // Pia creates the group with Mia as its member; openChat finds it by the name Hike.
        val group = ImServer.createGroup(pia.id, listOf(me.id), null, GroupInfo().apply { groupName = "Hike" }, null).groupID
        // The sent messages are kept because their clientMsgID is needed to revoke them.
        val mine = Jobs.text(me.id, "from Mia", group = group)
        val hers = Jobs.text(pia.id, "from Pia", group = group)
        AuthApp().use { app ->
            app.signInAs(me.phone)
            val room = app.openChat("Hike")
            app.rowOf(room, "from Pia")
            // Pia recalls hers, and Mia hers from another phone; both read as notices, also once the room is opened again
            ImServer.revoke(pia.id, groupConversationID(group), hers.clientMsgID)
            ImServer.revoke(me.id, groupConversationID(group), mine.clientMsgID)
            // Pia's recall reads with her name filled in; Mia's own uses the self text.
            val texts = listOf(room.getString(StringResources.msg_revoke_notice, "Pia"), room.getString(StringResources.msg_revoke_self))
            texts.forEach { app.notice(room, it) }
            app.tap(room.bindings!!.layoutBack)
            // After going back, the room is opened anew, so the same notices must also come from
            // loaded history.
            val again = app.openChat("Hike")
            texts.forEach { app.notice(again, it) }
        }
    }

    @Test
    fun aMessageFromFiveDaysAgoIsHeadedByItsDate() {
        // the server holds it from five days ago: its clock is set back while Pia sends it
        ImServer.clockBehind = java.util.concurrent.TimeUnit.DAYS.toMillis(5)
        val old = try {
            ImServer.send(pia.id, Message().apply { contentType = 101; textElem = TextElem().apply { content = "from last week" } }, me.id, null)
        } finally {
            ImServer.clockBehind = 0L
        }
        AuthApp().use { app ->
            val room = app.openChat()
            app.rowOf(room, "from last week")
            // Index in the adapter's list of the first date separator; the await below needs it
            // bound to a view holder before reading its text.
            val at = room.chatAdapter.currentList.indexOfFirst { it is ChatListItem.DateSeparator }
            app.await { room.bindings!!.recyclerViewMessages.findViewHolderForAdapterPosition(at) != null }
            val divider = room.bindings!!.recyclerViewMessages.findViewHolderForAdapterPosition(at)!!.itemView.findViewById<TextView>(ResourceIds.tv_date)!!
            app.idle { divider.isShown && divider.width > 0 }
            // The header must begin with the send time formatted as year/month/day in the default
            // time zone.
            assertTrue(divider.text.startsWith(java.text.SimpleDateFormat("yyyy/MM/dd").format(java.util.Date(old.sendTime))))
        }
    }

    @Test
    fun deleteForMeKeepsTheFriendsCopyAndDeleteForEveryoneRecallsIt() {
        AuthApp().use { app ->
            val room = app.openChat()
            app.send(room, "only mine to lose")
            app.longPress(room, "only mine to lose")
            app.pick(room, MessageOption.DELETE)
            app.tap(room.bindings!!.includeMultiSelectBar.btnDelete)
            // tvDeleteLocal deletes for Mia only: the row leaves her list while Pia's history
            // keeps the text.
            app.tap(app.dialogButton(ResourceIds.tvDeleteLocal))
            app.await { room.chatAdapter.currentList.none { (it as? ChatListItem.MessageItem)?.message?.displayContent == "only mine to lose" } }
            assertTrue(piaSees().any { it.textElem?.content == "only mine to lose" })

            app.send(room, "gone for both")
            app.longPress(room, "gone for both")
            app.pick(room, MessageOption.DELETE)
            app.tap(room.bindings!!.includeMultiSelectBar.btnDelete)
            app.tap(app.dialogButton(ResourceIds.tvDeleteRemote))
            // tvDeleteRemote must remove Pia's copy and leave a message of content type 2101 in
            // its place.
            app.await { piaSees().none { it.textElem?.content == "gone for both" } && piaSees().any { it.contentType == 2101 } }
        }
    }

    @Test
    fun deleteForEveryoneOfAMessageSentOverHalfAnHourAgoSaysItIsTooOldAndKeepsIt() {
        // Mia sent it 31 minutes ago: the server's clock is set back while it takes it
        ImServer.clockBehind = java.util.concurrent.TimeUnit.MINUTES.toMillis(31)
        try {
            Jobs.text(me.id, "said a while ago", to = pia.id)
        } finally {
            ImServer.clockBehind = 0L
        }
        AuthApp().use { app ->
            val room = app.openChat()
            app.longPress(room, "said a while ago")
            app.pick(room, MessageOption.DELETE)
            app.tap(room.bindings!!.includeMultiSelectBar.btnDelete)
            app.tap(app.dialogButton(ResourceIds.tvDeleteRemote))
            // The timeout toast is the refusal; afterwards the row stays and Pia has no 2101-type
            // message.
            app.await { app.toast() == room.getString(StringResources.error_msg_revoke_timeout) }
            // it stays, in the room and for Pia
            app.rowOf(room, "said a while ago")
            assertTrue(piaSees().any { it.textElem?.content == "said a while ago" } && piaSees().none { it.contentType == 2101 })
        }
    }

    @Test
    fun favouritingAMessageSaysItWasAdded() {
        Jobs.text(pia.id, "keep this", to = me.id)
        AuthApp().use { app ->
            val room = app.openChat()
            app.longPress(room, "keep this")
            app.pick(room, MessageOption.COLLECT)
            app.tap(app.dialogButton(ResourceIds.tvConfirm))
            app.await { app.toast() == room.getString(StringResources.save_favorite_success) }
        }
    }

    @Test
    fun twoMessagesForwardedMergedReachAnotherFriendAsOneChatHistory() {
        // Cid is a third friend, outside this chat, who receives the forward.
        val cid = Jobs.account("Cid").id
        Jobs.friends(me.id, cid)
        Jobs.text(pia.id, "first", to = me.id)
        Jobs.text(pia.id, "second", to = me.id)
        AuthApp().use { app ->
            val room = app.openChat()
            app.longPress(room, "first")
            app.pick(room, MessageOption.FORWARD)
            // Forwarding from the menu puts the room in multi-select; waiting for the checkbox on
            // "second" ensures that mode is on before tapping it to add it.
            app.idle { app.rowOf(room, "second").cbSelect!!.isShown }
            app.tap(app.contentOf(room, "second"))
            app.tap(room.bindings!!.includeMultiSelectBar.btnForward)
            app.tap(app.dialogButton(ResourceIds.tvConfirm)) // forward as one chat history

            val screen = app.screen<UnifiedShareFragment>()
            val share = screen.bindings!!
            // The tab at index 1 is where the test expects Cid's contact row.
            share.tabLayout.getTabAt(1)!!.select()
            app.await { share.rvContacts.row("Cid") != null }
            app.tap(share.rvContacts.row("Cid")!!)
            // The send action is tapped only after the view model has recorded a target.
            app.idle { screen.viewModel.selectedTargets.value.orEmpty().isNotEmpty() }
            app.tap(share.viewTitleBar.findViewById(ResourceIds.fl_title_right_container)!!)
            app.tap(app.dialogButton(ResourceIds.tvConfirm))
            fun cidSees() = ImServer.history(cid, singleConversationID(me.id, cid), null, 10).messageList.orEmpty()
            app.await { cidSees().any { it.contentType == 107 } }
            // one chat-history message, the two messages not one by one (notices aside)
            assertEquals(listOf(107), cidSees().map { it.contentType }.filter { it < 1000 })
        }
    }

    @Test
    fun aContactCardPickedInTheRoomReachesTheFriend() {
        // Cid is Mia's friend only, so he can be picked as a card without being in this chat.
        Jobs.friends(me.id, Jobs.account("Cid").id)
        AuthApp().use { app ->
            val room = app.openChat()
            val b = room.bindings!!
            app.tap(b.ivAdd)
            // The name-card button is found by its label text once the function bar is shown.
            app.await { b.clBottomFunctionBar.isShown && b.rvFunctionButtons.row(room.getString(StringResources.name_card)) != null }
            app.tap(b.rvFunctionButtons.row(room.getString(StringResources.name_card))!!)
            val picker = app.screen<CreateIDCardFragment>().bindings!!
            app.await { picker.recyclerView.row("Cid") != null }
            app.tap(picker.recyclerView.row("Cid")!!)
            app.tap(picker.titleBar.findViewById(ResourceIds.fl_title_right_container)!!)
            // The card counts as delivered when a message of content type 108 reaches Pia.
            app.await { piaSees().any { it.contentType == 108 } }
            // the card in the room shows the friend's name (no longer loading), and a tap on it opens them
            val card = app.contentOf(room, "[名片] Cid")
            assertEquals("Cid", card.findViewById<TextView>(ResourceIds.tv_my_content_name)!!.text.toString())
            app.tap(card)
            app.screen<BaseOtherUserInfoFragment>()
        }
    }

    /** Opens the chat's settings from the room's title. */
    private fun AuthApp.chatSettings(): FriendDetailFragment {
        // Calls openChat, so it signs in as well; tapping the title area opens the friend's
        // settings.
        tap(openChat().bindings!!.clTitle)
        return screen()
    }

    @Test
    fun theChatSettingsListTheChatsPictures() {
        // An 8 by 8 blank ARGB bitmap saved as PNG in the cache, a valid image to send.
        val png = java.io.File(org.robolectric.RuntimeEnvironment.getApplication().cacheDir, "p.png").apply {
            outputStream().use { android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        }
        AuthApp().use { app ->
            val room = app.openChat()
            // Sends through the room's view model without a picker; the lambda passed returns
            // true.
            kotlinx.coroutines.runBlocking { room.viewModel.sendImageMessage(png.path, "", null) { true } }
            app.await { piaSees().any { it.contentType == 102 } }
            app.tap(room.bindings!!.clTitle)
            app.tap(app.screen<FriendDetailFragment>().requireView().findViewById(ResourceIds.cfb_media)!!)
            val list = app.screen<MultimediaFileFragment>()
            // withId picks the recycler on the shown page only; one child means the single picture
            // sent.
            app.await { list.view?.withId<RecyclerView>(ResourceIds.recycler_view)?.childCount == 1 }
            app.tap(list.requireView().withId<RecyclerView>(ResourceIds.recycler_view)!!.getChildAt(0))
            // the picture's page, with no "Try again" once it has loaded
            val detail = app.screen<MultimediaFileDetailFragment>()
            // hasLoaded is awaited so the retry button is checked after loading, not during it.
            app.await { detail.viewModel.hasLoaded.value }
            assertFalse(detail.requireView().findViewById<View>(ResourceIds.media_retry)!!.isShown)
        }
    }

    @Test
    fun aReportFromTheChatSettingsIsSent() {
        AuthApp().use { app ->
            app.tap(app.chatSettings().requireView().findViewById(ResourceIds.cfb_group_spotter)!!)
            val reasons = app.screen<GroupSpotterFragment>().requireView().findViewById<RecyclerView>(ResourceIds.recycler_view)!!
            // Waits for the reasons to load, then picks the first.
            app.await { reasons.childCount > 0 }
            app.tap(reasons.getChildAt(0))
            val detail = app.screen<GroupSpotterDetailFragment>().requireView()
            detail.findViewById<android.widget.EditText>(ResourceIds.et_feedback)!!.setText("spam links all day")
            app.tap(detail.findViewById(ResourceIds.bt_send)!!)
            app.await { app.toast() == detail.context.getString(StringResources.report_submitted_success) }
        }
    }

    /** The shown view [id] under this view (a pager's pages hold one each; the shown page's). */
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> View.withId(id: Int): T? = when {
        // Depth-first: a view matches only if its id matches and it is shown; a hidden match that
        // is a group still has its children searched. E.g. with two pager pages each holding
        // recycler_view, only the shown page's list is returned, and null when neither is shown.
        this.id == id && isShown -> this as T
        this is android.view.ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withId<T>(id) }
        else -> null
    }

    @Test
    fun aDraftLeftInTheChatIsBackInTheInputWhenTheChatIsOpenedAgain() {
        AuthApp().use { app ->
            val room = app.openChat()
            room.bindings!!.etMessage.setText("see you at six")
            // Leaving by the back button, with text still in the input, is what leaves the draft.
            app.tap(room.bindings!!.layoutBack)
            // the chat list shows the draft under Pia
            val list = app.screen<NewsFragment>().mBinding.rvNewsFragmentList
            // The draft shows in the chat list's row before the chat is reopened.
            app.await { list.row("see you at six") != null }
            val again = app.openChat("Pia").bindings!!
            app.await { again.etMessage.text.toString() == "see you at six" }
        }
    }

    @Test
    fun textLeftInTheInputIsSentWithSendOnBackFromTheChatSettings() {
        AuthApp().use { app ->
            val room = app.openChat()
            room.bindings!!.etMessage.setText("back in a sec")
            app.tap(room.bindings!!.clTitle)
            app.screen<FriendDetailFragment>()
            // Back through the activity's dispatcher returns to the room, whose input must still
            // hold the text to send.
            app.controller.get().onBackPressedDispatcher.onBackPressed()
            app.tap(app.screen<BaseChatFragment>().bindings!!.tvSend)
            app.await { piaSees().any { it.textElem?.content == "back in a sec" } }
        }
    }

    @Test
    fun theRecordingBarCountsTheSecondsAndTheBinCancelsIt() {
        // RECORD_AUDIO is granted first so the microphone tap starts recording rather than asking.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        AuthApp().use { app ->
            val b = app.openChat().bindings!!
            app.tap(b.ivMicrophone)
            // The counter reads minutes and seconds, so 00:01 means one second of recording.
            app.await { b.includeAudioBar.tvTime.text.toString() == "00:01" }
            app.tap(b.includeAudioBar.ivTrash)
            // The bin must hide the recording bar and bring back the normal bottom bar.
            app.await { !b.includeAudioBar.root.isShown && b.clBottomBar.isShown }
        }
    }
}
