/*
 * Checks that a friend's later read still marks the user's message as read, even when the friend
 * replies first. Bob greets Mia so her chat row exists, Mia opens it from the chat list and sends,
 * and once the server gives her message a seq, Bob replies and then marks the conversation read.
 */
package com.meldatra.ui.chat.room

import com.meldatra.ui.auth.AuthApp
import com.meldatra.ui.jobs.Jobs
import com.meldatra.ui.jobs.await
import com.meldatra.ui.jobs.signInAs
import com.meldatra.ui.news.NewsFragment
import localserver.ImServer
import localserver.markRead
import localserver.singleConversationID
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Read receipts: a friend who replies first and reads after still marks my message read in the room. */
@RunWith(RobolectricTestRunner::class)
class ReadReceiptJobsTest {

    @Test
    fun friendReadsAfterReplyingAndMyMessageShowsRead() {
        val mia = Jobs.account("Mia")
        val bob = Jobs.account("Bob").id
        Jobs.friends(mia.id, bob)
        // Bob's greeting makes his chat the first row of Mia's chat list.
        Jobs.text(bob, "hi Mia", to = mia.id)
        AuthApp().use { app ->
            app.signInAs(mia.phone)
            val news = app.screen<NewsFragment>()
            app.await { news.mBinding.rvNewsFragmentList.findViewHolderForAdapterPosition(0) != null }
            app.tap(news.mBinding.rvNewsFragmentList.findViewHolderForAdapterPosition(0)!!.itemView)
            val room = app.screen<BaseChatFragment>()
            app.await { room.bindings?.etMessage?.isEnabled == true }
            room.bindings!!.etMessage.setText("hello Bob")
            room.bindings!!.tvSend.performClick()
            // Looks up Mia's sent message in the room's list by its text; null while it is not
            // there.
            fun mine() = room.chatAdapter.currentList.firstNotNullOfOrNull { (it as? chatlist.ChatListItem.MessageItem)?.message?.takeIf { m -> m.displayContent == "hello Bob" } }
            // A seq above 0 shows the server has stored the message, so the read that follows
            // covers it.
            app.await { mine()?.seq?.let { it > 0 } == true }

            Jobs.text(bob, "busy, later", to = mia.id)
            // The read comes after Bob's reply, so the room must still mark Mia's earlier message
            // read.
            ImServer.markRead(bob, singleConversationID(mia.id, bob))
            app.await { mine()?.isRead == true }
        }
    }
}
