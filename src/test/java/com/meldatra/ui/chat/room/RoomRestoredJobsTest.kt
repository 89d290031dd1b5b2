package com.meldatra.ui.chat.room

import android.widget.TextView
import com.meldatra.sdk.ResourceIds
import com.meldatra.ui.auth.AuthApp
import com.meldatra.ui.jobs.Jobs
import com.meldatra.ui.jobs.await
import com.meldatra.ui.jobs.row
import com.meldatra.ui.jobs.signInAs
import com.meldatra.ui.news.NewsFragment
import localserver.ImServer
import localserver.history
import localserver.singleConversationID
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Room jobs whose first-commit calls were restored: the emoji panel's list (loadEmojiData). */
@RunWith(RobolectricTestRunner::class)
class RoomRestoredJobsTest {

    @Test
    fun anEmojiPickedFromThePanelIsSentToTheFriend() {
        val me = Jobs.account("Emma")
        val pia = Jobs.account("Pia")
        Jobs.friends(me.id, pia.id)
        Jobs.text(pia.id, "hello", to = me.id)
        AuthApp().use { app ->
            app.signInAs(me.phone)
            val list = app.screen<NewsFragment>().mBinding.rvNewsFragmentList
            app.await { list.row("Pia") != null }
            app.tap(list.row("Pia")!!)
            val room = app.screen<BaseChatFragment>()
            val b = room.binding
            app.await { b.etMessage.isEnabled }
            app.tap(b.ivSticker)
            app.await { b.rvEmotes.findViewHolderForAdapterPosition(0)?.itemView?.isShown == true }
            val emoji = b.rvEmotes.findViewHolderForAdapterPosition(0)!!.itemView
            val char = emoji.findViewById<TextView>(ResourceIds.tv_char)!!.text.toString()
            app.tap(emoji)
            app.tap(b.tvSend)
            app.await {
                ImServer.history(pia.id, singleConversationID(me.id, pia.id), null, 20).messageList.orEmpty()
                    .any { it.textElem?.content == char }
            }
        }
    }
}
