/*
 * Drives the signed-in app under Robolectric through four room scenarios, each seeding accounts,
 * friendships, groups and messages directly on ImServer before an AuthApp is opened, so the data
 * is there when the conversation list first loads. Every test signs in as Emma through open, then
 * works the room's own views with tap and await. The checks read either what ImServer stored for
 * Pia or what the room's views show. JUnit builds a new instance per test method, so me and pia
 * are fresh accounts for each test.
 */
package com.meldatra.ui.chat.room

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.core.graphics.drawable.toBitmap
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.ui.auth.AuthApp
import com.meldatra.ui.chat.idCard.CreateIDCardFragment
import com.meldatra.ui.chat.room.viewholder.content.card.CardReceivedViewHolder
import com.meldatra.ui.jobs.Jobs
import com.meldatra.ui.jobs.await
import com.meldatra.ui.jobs.openChat
import com.meldatra.ui.jobs.row
import com.meldatra.ui.jobs.signInAs
import io.openim.android.sdk.models.CardElem
import io.openim.android.sdk.models.GroupInfo
import io.openim.android.sdk.models.Message
import java.io.ByteArrayOutputStream
import localserver.ImFiles
import localserver.ImServer
import localserver.createGroup
import localserver.history
import localserver.muteGroup
import localserver.send
import localserver.singleConversationID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Room jobs around the first commit's dropped fragment blocks: the emoji panel's list (loadEmojiData, restored); a
 * muted member's hint, given by the ban status bar (GroupBanStateStarter → renderGroupBanState); a friend's card, sent
 * from the card screen through CardMessageSender (the job of the first commit's chooser callback, onFriendSelected); the
 * cards received, each showing its own friend's picture.
 */
@RunWith(RobolectricTestRunner::class)
class RoomRestoredJobsTest {

    private val me = Jobs.account("Emma")
    private val pia = Jobs.account("Pia")

    /**
     * Reads up to 20 messages of the Emma–Pia single conversation as Pia sees it; a null
     * messageList becomes empty, so the any() checks inside await stay false until a message
     * arrives rather than failing.
     */
    private fun piaSees() = ImServer.history(pia.id, singleConversationID(me.id, pia.id), null, 20).messageList.orEmpty()

    /** Signs in and opens the conversation titled [title] from the chat list. */
    private fun AuthApp.open(title: String): BaseChatFragment {
        // Sign-in has to come first, since openChat looks for the conversation row in the main
        // shell's list, which exists only after login.
        signInAs(me.phone)
        return openChat(title)
    }

    @Test
    fun anEmojiPickedFromThePanelIsSentToTheFriend() {
        Jobs.friends(me.id, pia.id)
        // The text from Pia gives Emma's conversation list a Pia row that open can tap.
        Jobs.text(pia.id, "hello", to = me.id)
        AuthApp().use { app ->
            val b = app.open("Pia").binding
            app.tap(b.ivSticker)
            // The emoji panel fills after the tap, so the test waits until the first item's view
            // is shown before reading it.
            app.await { b.rvEmotes.findViewHolderForAdapterPosition(0)?.itemView?.isShown == true }
            val emoji = b.rvEmotes.findViewHolderForAdapterPosition(0)!!.itemView
            // The character is taken from the row itself, so the test holds whatever emoji the
            // panel lists first.
            val char = emoji.findViewById<TextView>(ResourceIds.tv_char)!!.text.toString()
            app.tap(emoji)
            app.tap(b.tvSend)
            // Success is judged on the server's copy of the conversation, read from Pia's side,
            // not on Emma's screen.
            app.await { piaSees().any { it.textElem?.content == char } }
        }
    }

    @Test
    fun aFriendsCardPickedOnTheCardScreenReachesThePeer() {
        // Cid is a second friend, so the card screen offers someone besides Pia to pick.
        val cid = Jobs.account("Cid")
        Jobs.friends(me.id, pia.id)
        Jobs.friends(me.id, cid.id)
        Jobs.text(pia.id, "hello", to = me.id)
        AuthApp().use { app ->
            val room = app.open("Pia")
            app.tap(room.binding.ivAdd)
            val buttons = room.binding.rvFunctionButtons
            // The card entry is found by its localized label rather than its position among the
            // function buttons.
            app.await { buttons.row(room.getString(StringResources.name_card)) != null }
            app.tap(buttons.row(room.getString(StringResources.name_card))!!)
            val cards = app.screen<CreateIDCardFragment>().binding
            app.await { cards.recyclerView.row("Cid") != null }
            app.tap(cards.recyclerView.row("Cid")!!)
            // The title bar's right container confirms the choice and sends the card.
            app.tap(cards.titleBar.findViewById<View>(ResourceIds.fl_title_right_container)!!)
            // The wait ends only on a message with contentType 108 whose cardElem carries the
            // nickname Cid.
            app.await { piaSees().any { it.contentType == 108 && it.cardElem?.nickname == "Cid" } }
        }
    }

    @Test
    fun aMemberOfAMutedGroupSeesTheBanBarInPlaceOfTheInput() {
        val olga = Jobs.account("Olga")
        // Olga owns the group with Emma as its only other member; the group name Quiet is the
        // title open looks for.
        val club = ImServer.createGroup(olga.id, listOf(me.id), null, GroupInfo().apply { groupName = "Quiet" }, null).groupID
        // The message gives the group a conversation row; the mute comes after it and before the
        // app starts, so the room must read the mute state when it opens.
        Jobs.text(olga.id, "shh", group = club)
        ImServer.muteGroup(olga.id, club, true)
        AuthApp().use { app ->
            val room = app.open("Quiet")
            val bar = room.binding.includeBanStatusBar
            app.await { bar.root.isShown }
            // The bar's text must be the already_banned string, and the usual bottom input bar
            // must be hidden.
            assertEquals(room.getString(StringResources.already_banned), bar.tvAlreadyBanned.text.toString())
            assertFalse(room.binding.clBottomBar.isShown)
        }
    }

    @Test
    fun aCardOfAFriendWithoutAPictureShowsNoOtherFriendsPicture() {
        val cid = Jobs.account("Cid")
        val dee = Jobs.account("Dee")
        Jobs.friends(me.id, pia.id)
        // A 40×40 solid red PNG, so a shown picture can be told apart by a single pixel's colour.
        val red = ByteArrayOutputStream().also {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        // Only Cid gets a picture; Dee keeps none.
        ImServer.updateUser(cid.id, null, ImFiles.store(red, "cid.png"))
        // Pia sends Emma the cards of Cid (a red picture) and Dee (no picture), Cid's every third
        repeat(30) { n ->
            ImServer.send(pia.id, Message().apply {
                // The index plus nanoTime keeps each clientMsgID distinct across the 30 sends.
                clientMsgID = "c$n-" + System.nanoTime(); createTime = System.currentTimeMillis(); contentType = 108; sendID = pia.id
                // n % 3 == 0 holds for n = 0, 3, …, 27, which gives 10 cards for Cid and 20 for
                // Dee, interleaved.
                cardElem = CardElem().apply { userID = if (n % 3 == 0) cid.id else dee.id }
            }, me.id, null)
        }
        AuthApp().use { app ->
            val list = app.open("Pia").binding.recyclerViewMessages
            // Only the holders now attached to the list count; rows scrolled away are not among
            // its children.
            fun cards() = (0 until list.childCount).mapNotNull { list.getChildViewHolder(list.getChildAt(it)) as? CardReceivedViewHolder }
            // The colour at the centre of the head image, or null when no drawable is set.
            fun CardReceivedViewHolder.face() = ivHead.drawable?.toBitmap()?.let { it.getPixel(it.width / 2, it.height / 2) }
            // 40 scrolls of a quarter list height upward each bring older cards on screen and
            // recycle holders, which is when one friend's picture could show on another's card.
            repeat(40) {
                // each of Cid's cards shows his picture before the list scrolls on
                app.await { cards().isNotEmpty() && cards().all { it.tvName.text.toString() != "Cid" || it.face() == Color.RED } }
                // No visible Dee card may show Cid's red at its centre, including one held by a
                // recycled holder that earlier showed Cid.
                cards().filter { it.tvName.text.toString() == "Dee" }.forEach { assertNotEquals("Dee's card", Color.RED, it.face()) }
                list.scrollBy(0, -list.height / 4)
            }
        }
    }
}
