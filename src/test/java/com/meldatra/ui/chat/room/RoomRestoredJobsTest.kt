package com.meldatra.ui.chat.room

import android.view.View
import android.widget.TextView
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.ui.auth.AuthApp
import com.meldatra.ui.chat.idCard.CreateIDCardFragment
import com.meldatra.ui.jobs.Jobs
import com.meldatra.ui.jobs.await
import com.meldatra.ui.jobs.openChat
import com.meldatra.ui.jobs.row
import com.meldatra.ui.jobs.signInAs
import io.openim.android.sdk.models.GroupInfo
import localserver.ImServer
import localserver.createGroup
import localserver.history
import localserver.muteGroup
import localserver.singleConversationID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Room jobs around the first commit's dropped fragment blocks: the emoji panel's list (loadEmojiData, restored); a
 * muted member's hint, given by the ban status bar (GroupBanStateStarter → renderGroupBanState); a friend's card, sent
 * from the card screen through CardMessageSender (the job of the first commit's chooser callback, onFriendSelected).
 */
@RunWith(RobolectricTestRunner::class)
class RoomRestoredJobsTest {

    private val me = Jobs.account("Emma")
    private val pia = Jobs.account("Pia")

    private fun piaSees() = ImServer.history(pia.id, singleConversationID(me.id, pia.id), null, 20).messageList.orEmpty()

    /** Signs in and opens the conversation titled [title] from the chat list. */
    private fun AuthApp.open(title: String): BaseChatFragment {
        signInAs(me.phone)
        return openChat(title)
    }

    @Test
    fun anEmojiPickedFromThePanelIsSentToTheFriend() {
        Jobs.friends(me.id, pia.id)
        Jobs.text(pia.id, "hello", to = me.id)
        AuthApp().use { app ->
            val b = app.open("Pia").binding
            app.tap(b.ivSticker)
            app.await { b.rvEmotes.findViewHolderForAdapterPosition(0)?.itemView?.isShown == true }
            val emoji = b.rvEmotes.findViewHolderForAdapterPosition(0)!!.itemView
            val char = emoji.findViewById<TextView>(ResourceIds.tv_char)!!.text.toString()
            app.tap(emoji)
            app.tap(b.tvSend)
            app.await { piaSees().any { it.textElem?.content == char } }
        }
    }

    @Test
    fun aFriendsCardPickedOnTheCardScreenReachesThePeer() {
        val cid = Jobs.account("Cid")
        Jobs.friends(me.id, pia.id)
        Jobs.friends(me.id, cid.id)
        Jobs.text(pia.id, "hello", to = me.id)
        AuthApp().use { app ->
            val room = app.open("Pia")
            app.tap(room.binding.ivAdd)
            val buttons = room.binding.rvFunctionButtons
            app.await { buttons.row(room.getString(StringResources.name_card)) != null }
            app.tap(buttons.row(room.getString(StringResources.name_card))!!)
            val cards = app.screen<CreateIDCardFragment>().binding
            app.await { cards.recyclerView.row("Cid") != null }
            app.tap(cards.recyclerView.row("Cid")!!)
            app.tap(cards.titleBar.findViewById<View>(ResourceIds.fl_title_right_container)!!)
            app.await { piaSees().any { it.contentType == 108 && it.cardElem?.nickname == "Cid" } }
        }
    }

    @Test
    fun aMemberOfAMutedGroupSeesTheBanBarInPlaceOfTheInput() {
        val olga = Jobs.account("Olga")
        val club = ImServer.createGroup(olga.id, listOf(me.id), null, GroupInfo().apply { groupName = "Quiet" }, null).groupID
        Jobs.text(olga.id, "shh", group = club)
        ImServer.muteGroup(olga.id, club, true)
        AuthApp().use { app ->
            val room = app.open("Quiet")
            val bar = room.binding.includeBanStatusBar
            app.await { bar.root.isShown }
            assertEquals(room.getString(StringResources.already_banned), bar.tvAlreadyBanned.text.toString())
            assertFalse(room.binding.clBottomBar.isShown)
        }
    }
}
