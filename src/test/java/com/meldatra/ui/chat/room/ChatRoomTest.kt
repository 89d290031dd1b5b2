package com.meldatra.ui.chat.room

import android.view.View
import com.meldatra.core.core.VChatCore
import com.meldatra.sdk.databinding.DialogMessageOptionsBinding
import com.meldatra.ui.auth.AuthApp
import com.meldatra.ui.auth.AuthApp.Companion.account
import com.meldatra.ui.auth.login.LoginFragment
import com.meldatra.ui.chat.room.dialog.MessageOption
import com.meldatra.ui.chat.room.dialog.MessageOptionAdapter
import com.meldatra.ui.chat.room.dialog.MessageOptionsDialogFragment
import com.meldatra.ui.chat.room.viewholder.base.BaseSentMessageViewHolder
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

/** Chat room, from the app's start: a friend's message opens the one-to-one chat, a reply reaches the friend, and recalling it revokes it there. */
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

            // long-press the sent reply, pick recall in the message options: Pia's copy turns into a revoke notice
            val rv = room.bindings!!.recyclerViewMessages
            fun sent() = room.chatAdapter.currentList.indexOfFirst { (it as? chatlist.ChatListItem.MessageItem)?.message?.displayContent == "hi Pia" }
            app.await {
                rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
                rv.layout(0, 0, 1080, 1920)
                sent() >= 0 && rv.findViewHolderForAdapterPosition(sent()) != null
            }
            (rv.findViewHolderForAdapterPosition(sent()) as BaseSentMessageViewHolder).getContentView()!!.performLongClick()
            app.await { room.childFragmentManager.findFragmentByTag("MessageOptions")?.view != null }
            val options = room.childFragmentManager.findFragmentByTag("MessageOptions") as MessageOptionsDialogFragment
            val list = DialogMessageOptionsBinding.bind(options.requireView()).recyclerViewOptions
            val recall = (list.adapter as MessageOptionAdapter).options.indexOf(MessageOption.RECALL)
            app.await { list.findViewHolderForAdapterPosition(recall) != null }
            list.findViewHolderForAdapterPosition(recall)!!.itemView.performClick()
            app.await {
                val conv = ImServer.allConversations(pia).first { it.userID == me }
                ImServer.history(pia, conv.conversationID, null, 20).messageList.any { it.contentType == 2101 }
            }
        }
    }
}
