package com.meldatra.ui.chat.room

import com.meldatra.core.core.VChatCore
import com.meldatra.ui.auth.AuthApp
import com.meldatra.ui.auth.AuthApp.Companion.account
import com.meldatra.ui.auth.login.LoginFragment
import com.meldatra.ui.news.NewsFragment
import io.openim.android.sdk.models.Message
import io.openim.android.sdk.models.TextElem
import java.util.concurrent.TimeUnit
import localserver.ImServer
import localserver.addFriend
import localserver.allConversations
import localserver.handleFriendRequest
import localserver.history
import localserver.send
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.dsl.viewModel
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** Chat room, from the app's start: a friend's message opens the one-to-one chat, and a reply reaches the friend. */
@RunWith(RobolectricTestRunner::class)
class ChatRoomTest {

    /** Runs the main looper, its clock moving on (the room sets itself up after a short delay), until [done]. */
    private fun AuthApp.await(done: () -> Boolean) = idle {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        done()
    }

    @Test
    fun friendsMessageOpensTheChatAndAReplyReachesTheFriend() {
        val phone = account("s3cret!")
        AuthApp().use { app ->
            val login = app.screen<LoginFragment>().bindings!!
            app.type(login.inviteCodeField.etInviteCode, "LOCAL")
            app.type(login.etPhone, phone)
            app.type(login.pivPwd, "s3cret!")
            login.lbvLogin.performClick()
            app.awaitMainShell()

            val me = VChatCore.openIMClientManager.currentUserID
            val pia = "7${System.nanoTime() % 1_000_000_000L}"
            ImServer.registerUser(pia, "Pia", "")
            ImServer.addFriend(pia, me, "hi", null)
            ImServer.handleFriendRequest(me, pia, true, null)
            ImServer.send(pia, Message().apply {
                clientMsgID = "m$pia"; createTime = System.currentTimeMillis(); contentType = 101
                textElem = TextElem().apply { content = "hello from Pia" }
            }, me, null)

            // the conversation list shows Pia's chat; tapping it opens the room
            val news = app.screen<NewsFragment>()
            app.await { news.mBinding.rvNewsFragmentList.findViewHolderForAdapterPosition(0) != null }
            news.mBinding.rvNewsFragmentList.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            val room = app.screen<BaseChatFragment>()
            assertTrue(room.viewModel.roomSessionId.toString() == pia)
            app.await { room.bindings?.etMessage?.isEnabled == true && room.chatAdapter.itemCount > 0 }
            assertTrue(room.chatAdapter.currentList.any { (it as? chatlist.ChatListItem.MessageItem)?.message?.displayContent == "hello from Pia" })

            room.bindings!!.etMessage.setText("hi Pia")
            room.bindings!!.tvSend.performClick()
            app.await {
                val conv = ImServer.allConversations(pia).firstOrNull { it.userID == me }
                conv != null && ImServer.history(pia, conv.conversationID, null, 20).messageList.any { it.textElem?.content == "hi Pia" }
            }
        }
    }
}
