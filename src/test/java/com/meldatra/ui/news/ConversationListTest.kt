/*
 * Runs the chat list screen from the app's start against the local ImServer. Most tests use
 * chatList, which signs Mia in with one unread message from Bob and waits for Bob's row. Each test
 * then acts through taps, swipe drags and popup menus. Popup entries are found with inPopup, which
 * searches every window the app has added, newest first, through WindowManagerGlobal's private
 * view list. Outcomes are checked on the list rows, on the fragment's view model and on the
 * server's stored conversation.
 */
package com.meldatra.ui.news

import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import chatlist.ChatListItem
import com.meldatra.sdk.ResourceIds
import com.meldatra.ui.auth.AuthApp
import com.meldatra.ui.chat.room.BaseChatFragment
import com.meldatra.ui.chat.room.dialog.MessageOption
import com.meldatra.ui.contacts.addFriend.AddFriendFragment
import com.meldatra.ui.jobs.Jobs
import com.meldatra.ui.jobs.await
import com.meldatra.ui.jobs.drag
import com.meldatra.ui.jobs.longPress
import com.meldatra.ui.jobs.network
import com.meldatra.ui.jobs.openChat
import com.meldatra.ui.jobs.pick
import com.meldatra.ui.jobs.row
import com.meldatra.ui.jobs.rowOf
import com.meldatra.ui.jobs.signInAs
import com.meldatra.ui.jobs.openProfile
import com.meldatra.ui.jobs.backToChatsThroughTheProfile
import com.meldatra.app.R
import io.openim.android.sdk.models.ConversationReq
import localserver.ImServer
import localserver.oneConversation
import localserver.setConversation
import localserver.singleConversationID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Chat list, from the app's start: the "+" menu, mark all read, mark unread, pin and mute from the swipe menu, the filter and pull to refresh
 * (the offline banner); rows after an erased draft, a message deleted for me and a burned one (and a burn message received in its open room
 * burning there); the update offer at the start.
 */
@RunWith(RobolectricTestRunner::class)
class ConversationListTest {

    /**
     * JUnit builds a new instance for each test method, so every test gets its own Mia account.
     */
    private val me = Jobs.account("Mia")
    /**
     * This is set only by chatList; tests that skip chatList do not use it, or declare their own
     * bob.
     */
    private lateinit var bob: String

    /** Signs in with one unread message from Bob; the chat list once Bob's row shows. */
    private fun AuthApp.chatList(): NewsFragment {
        bob = Jobs.account("Bob").id
        Jobs.friends(me.id, bob)
        Jobs.text(bob, "hello Mia", to = me.id)
        signInAs(me.phone)
        val news = screen<NewsFragment>()
        await { news.mBinding.rvNewsFragmentList.row("Bob") != null }
        return news
    }

    /** The view [id] in a window the app shows (a popup's is its own window), once it is there. */
    private fun AuthApp.inPopup(id: Int): View {
        val global = Class.forName("android.view.WindowManagerGlobal")
        // Reflection reaches WindowManagerGlobal's singleton list of root views, because a popup
        // is a separate window not found under the activity's view tree.
        val windows = global.getDeclaredField("mViews").apply { isAccessible = true }.get(global.getMethod("getInstance").invoke(null)) as List<*>
        var found: View? = null
        // The windows are searched newest first so the popup just opened is matched before older
        // windows; idle retries until the id is found.
        idle { found = windows.filterIsInstance<View>().reversed().firstNotNullOfOrNull { it.findViewById(id) }; found != null }
        return found!!
    }

    @Test
    fun addMenuOffersAddFriendScanAndCreateGroup() {
        AuthApp().use { app ->
            val news = app.chatList()
            // The title bar's right container opens the "+" menu popup.
            app.tap(news.mBinding.titleBar.findViewById(ResourceIds.fl_title_right_container)!!)
            val addFriend = app.inPopup(ResourceIds.cl_add_friend)
            for (entry in listOf(ResourceIds.cl_add_group, ResourceIds.cl_create_group)) {
                val v = app.inPopup(entry)
                // Each entry must be laid out with a non-zero size, not merely present in the
                // popup.
                app.idle { v.isShown && v.width > 0 && v.height > 0 }
            }
            app.tap(addFriend)
            app.screen<AddFriendFragment>()
        }
    }

    @Test
    fun markAllReadClearsTheUnreadCount() {
        AuthApp().use { app ->
            val news = app.chatList()
            val count = news.mBinding.rvNewsFragmentList.row("Bob")!!.findViewById<View>(ResourceIds.tv_unread_count)!!
            assertEquals(View.VISIBLE, count.visibility)
            // The second right-hand container opens the menu holding "all read".
            app.tap(news.mBinding.titleBar.findViewById(ResourceIds.fl_title_right_two_container)!!)
            app.tap(app.inPopup(ResourceIds.cl_all_read))
            // Both the view model's items and Bob's badge are checked, so a state change that
            // never reaches the row still fails.
            app.await { news.mViewModel.viewState.value.items.all { it.unreadCount == 0 } && !news.mBinding.rvNewsFragmentList.row("Bob")!!.findViewById<View>(ResourceIds.tv_unread_count)!!.isShown }
        }
    }

    @Test
    fun aChatIsPinnedAndMutedFromItsSwipeMenu() = AuthApp().use { app ->
        val list = app.chatList().mBinding.rvNewsFragmentList
        // A drag from the left edge to the right reveals the menu holding the pin button, which is
        // looked up in the view that drag returns.
        app.tap(drag(list, list.row("Bob")!!, 50f, list.width - 50f).findViewById(ResourceIds.btn_pin)!!)
        app.await { ImServer.oneConversation(me.id, bob, 1).isPinned }
        // the list rebinds the row with its pin mark, which shuts an open menu: the next drag waits for it
        app.await { list.row("Bob")!!.findViewById<View>(ResourceIds.iv_pin)!!.isVisible }
        // This drag goes the other way, right to left, to reveal the menu holding mute.
        app.tap(drag(list, list.row("Bob")!!, list.width - 50f, 50f).findViewById(ResourceIds.btn_mute)!!)
        // Any non-zero receive option on the server's conversation counts as muted here.
        app.await { ImServer.oneConversation(me.id, bob, 1).recvMsgOpt != 0 }
    }

    @Test
    fun aChatDeletedFromItsSwipeMenuAfterACancelStaysGoneUntilItsNextMessage() = AuthApp().use { app ->
        val list = app.chatList().mBinding.rvNewsFragmentList
        // Cancel comes first: the row must survive it, or the second drag's row("Bob")!! throws.
        for (button in listOf(ResourceIds.tvCancel, ResourceIds.tvConfirm)) {
            app.tap(drag(list, list.row("Bob")!!, list.width - 50f, 50f).findViewById(ResourceIds.btn_delete)!!)
            app.tap(ShadowDialog.getLatestDialog().findViewById(button)!!)
        }
        app.await { list.row("Bob") == null }
        val later = System.currentTimeMillis() + 1_000
        // Waiting a second past removal checks that the row does not come back on a later list
        // read.
        app.await { System.currentTimeMillis() > later }
        assertEquals(null, list.row("Bob"))
        Jobs.text(bob, "back again", to = me.id)
        // The new message brings the chat back, matched by its preview text.
        app.await { list.row("back again") != null }
    }

    @Test
    fun aReadChatMarkedUnreadKeepsItsMarkAfterAMessageInAnotherChatAndPastTheSyncReads() {
        AuthApp().use { app ->
            val bob = Jobs.account("Bob").id
            val carol = Jobs.account("Carol").id
            Jobs.friends(me.id, bob)
            Jobs.friends(me.id, carol)
            Jobs.text(me.id, "hello Bob", to = bob)
            app.signInAs(me.phone)
            val list = app.screen<NewsFragment>().mBinding.rvNewsFragmentList
            // This returns the badge text only while it is shown, otherwise null.
            fun bobCount() = list.row("Bob")!!.findViewById<TextView>(ResourceIds.tv_unread_count)!!.takeIf { it.isShown }?.text?.toString()
            app.await { list.row("Bob") != null }
            assertEquals(null, bobCount())
            // A drag from a third to five sixths of the row's width reveals btn_read, which marks
            // the chat unread and sets the count to "1".
            drag(list, list.row("Bob")!!, list.row("Bob")!!.width / 3f, list.row("Bob")!!.width * 5 / 6f)
            app.tap(list.row("Bob")!!.findViewById(ResourceIds.btn_read)!!)
            app.await { bobCount() == "1" }
            Jobs.text(carol, "hi Mia", to = me.id)
            app.await { list.row("Carol") != null }
            // past the sign-in sync's timed list reads (every 3 s while it runs)
            val later = System.currentTimeMillis() + 3_500
            app.await { System.currentTimeMillis() > later }
            // The mark must survive both Carol's message and the sync's list reads.
            assertEquals("1", bobCount())
        }
    }

    @Test
    fun aDraftTypedAndErasedInAChatWithNoMessageLeavesNoRow() = AuthApp().use { app ->
        // Bob's chat, deleted from its swipe menu, holds no message
        val list = app.chatList().mBinding.rvNewsFragmentList
        app.tap(drag(list, list.row("Bob")!!, list.width - 50f, 50f).findViewById(ResourceIds.btn_delete)!!)
        app.tap(ShadowDialog.getLatestDialog().findViewById(ResourceIds.tvConfirm)!!)
        app.await { list.row("Bob") == null }
        // The profile's button opens the chat with Bob, whose conversation now has no messages.
        app.tap(app.openProfile("Bob").bindings!!.button)
        val chat = app.screen<BaseChatFragment>()
        val room = chat.bindings!!
        app.await { room.etMessage.isEnabled }
        // The draft is set to blanks and then to empty, each waited for on the server, so the
        // draft ends erased.
        for (text in listOf("  ", "")) {
            room.etMessage.setText(text)
            app.await { ImServer.oneConversation(me.id, bob, 1).draftText == text }
        }
        val news = app.backToChatsThroughTheProfile(chat).mBinding.rvNewsFragmentList
        // Sam's message forces a list update, so Bob's absence is checked on a list that has been
        // read again.
        Jobs.text(Jobs.account("Sam").id, "from Sam", to = me.id)
        app.await { news.row("from Sam") != null }
        assertEquals(null, news.row("Bob"))
    }

    @Test
    fun theOnlyMessageOfAStrangerDeletedForMeLeavesTheRowWithNoPreview() = AuthApp().use { app ->
        Jobs.text(Jobs.account("Sam").id, "hello Mia", to = me.id)
        app.signInAs(me.phone)
        val room = app.openChat("Sam")
        app.longPress(room, "hello Mia")
        app.pick(room, MessageOption.DELETE)
        app.tap(room.bindings!!.includeMultiSelectBar.btnDelete)
        // tvDeleteLocal deletes the message only for Mia.
        app.tap(ShadowDialog.getLatestDialog().findViewById(ResourceIds.tvDeleteLocal)!!)
        app.await { room.chatAdapter.currentList.none { (it as? ChatListItem.MessageItem)?.message?.displayContent == "hello Mia" } }
        app.tap(room.bindings!!.layoutBack)
        val list = app.screen<NewsFragment>().mBinding.rvNewsFragmentList
        // The row stays, but its preview no longer shows the deleted text.
        app.await { list.row("Sam") != null && list.row("hello Mia") == null }
    }

    /** Ann, a friend whose chat with Mia (a Business account) burns after reading; her "burn you" waits in it. */
    private fun aBurningChatWithAnn(): String {
        val ann = Jobs.account("Ann").id
        Jobs.business(me.id)
        Jobs.friends(me.id, ann)
        // burn after reading switched on for the chat, for 5 s (the server takes any duration; the app's picker starts at 30 s)
        ImServer.setConversation(me.id, singleConversationID(me.id, ann), ConversationReq().apply { isPrivateChat = true; burnDuration = 5 })
        Jobs.text(ann, "burn you", to = me.id)
        return ann
    }

    @Test
    fun aReadMessageBurnsFromItsRowOnTheList() = AuthApp().use { app ->
        aBurningChatWithAnn()
        app.signInAs(me.phone)
        val room = app.openChat("Ann")
        // read: its countdown shows; back on the list before it ends
        app.await { room.chatAdapter.currentList.any { (it as? ChatListItem.MessageItem)?.message?.let { m -> m.displayContent == "burn you" && m.readStamp > 0 } == true } }
        app.tap(room.bindings!!.layoutBack)
        val list = app.screen<NewsFragment>().mBinding.rvNewsFragmentList
        // Ann's row must stay while her burned message's preview disappears from it.
        app.await { list.row("Ann") != null && list.row("burn you") == null }
    }

    @Test
    fun aBurnMessageReceivedInTheOpenRoomCountsDownAndBurnsThere() = AuthApp().use { app ->
        val ann = aBurningChatWithAnn()
        app.signInAs(me.phone)
        val room = app.openChat("Ann")
        Jobs.text(ann, "burn live", to = me.id)
        // its bubble shows the countdown mark, and leaves the open room when its time is up
        app.await { app.rowOf(room, "burn live").viewChatStatus!!.findViewById<View>(ResourceIds.iv_burn_timer)!!.isShown }
        app.await { room.chatAdapter.currentList.none { (it as? ChatListItem.MessageItem)?.message?.displayContent == "burn live" } }
    }

    @Test
    fun offlinePullToRefreshShowsTheBannerAndStopsAndTheGroupFilterShowsTheEmptyView() {
        AuthApp().use { app ->
            val news = app.chatList()
            // online, no banner; the network gone, a pull shows it
            assertFalse(news.mBinding.llNetworkError.isShown)
            // The network is switched off before the pull, so the refresh fails and the banner
            // should show.
            network(false)
            // the sign-in sync is over: a pull's spinner stops once the list is read again
            val refresh = news.mBinding.refreshLayout
            refresh.isRefreshing = true
            (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
                .get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
            // The spinner, the view model's refreshing flag and the banner are all checked, so a
            // refresh that never stops fails.
            app.await { !refresh.isRefreshing && !news.mViewModel.isRefreshing.value && news.mBinding.llNetworkError.isShown }

            app.tap(news.mBinding.clFilter)
            app.tap(app.inPopup(ResourceIds.tv_group))
            app.await { news.mBinding.llEmpty.isShown }
            // The filter label must read the GROUP filter's display name once that filter is
            // picked.
            assertEquals(news.getString(com.meldatra.ui.common.popupWindow.MessageSessionFilter.GROUP.displayNameRes), news.mBinding.tvFilter.text.toString())
        }
    }

    @Test
    fun aFilterPickedBeforeLeavingTheAppReadsAllOnReturnWithAllChatsListed() {
        AuthApp().use { app ->
            val news = app.chatList()
            app.tap(news.mBinding.clFilter)
            app.tap(app.inPopup(ResourceIds.tv_group))
            app.await { news.mBinding.rvNewsFragmentList.row("Bob") == null }
            // Pausing and resuming the activity simulates leaving the app and coming back.
            app.controller.pause().resume()
            app.await { news.mBinding.rvNewsFragmentList.row("Bob") != null }
            // After the return, the label shows ALL again, matching Bob's row reappearing.
            assertEquals(news.getString(com.meldatra.ui.common.popupWindow.MessageSessionFilter.ALL.displayNameRes), news.mBinding.tvFilter.text.toString())
        }
    }

    @Test
    fun theAddMenuDrawsCreateGroupFullyWhenGroupsMayBeCreated() {
        AuthApp().use { app ->
            val news = app.chatList()
            app.tap(news.mBinding.titleBar.findViewById(ResourceIds.fl_title_right_container)!!)
            val icon = app.inPopup(ResourceIds.iv_create_group)
            // Both the icon and its label must be at full alpha, not only present.
            app.await { icon.alpha == 1f && app.inPopup(ResourceIds.tv_create_group).alpha == 1f }
        }
    }

    @Test
    fun aNewerReleaseIsOfferedAtTheStartAndLaterClosesIt() {
        // The property is set before AuthApp starts and cleared in finally, so later tests in the
        // same JVM don't see it.
        System.setProperty("localserver.androidVersionCode", "999999")
        try {
            AuthApp().use { app ->
                app.chatList()
                app.idle { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_version_name) != null }
                val dialog = ShadowDialog.getLatestDialog()
                for (id in listOf(R.id.tv_update_title, R.id.tv_update_message, R.id.bt_version_update_now)) assertTrue(dialog.findViewById<View>(id)!!.isShown)
                // "Not today" is ticked before Later is tapped, and the dialog must then close.
                app.tap(dialog.findViewById<View>(R.id.cb_not_today)!!)
                app.tap(dialog.findViewById<View>(R.id.bt_version_update_late)!!)
                app.idle { !dialog.isShowing }
            }
        } finally {
            System.clearProperty("localserver.androidVersionCode")
        }
    }
}
