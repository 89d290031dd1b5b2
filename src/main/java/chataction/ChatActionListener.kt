/*
 * Declares the callbacks a chat screen can fire for message and avatar actions. Every method has
 * an empty default, so an implementer overrides only the events it handles.
 */
package chataction

import android.view.View
import com.meldatra.core.database.entity.ChatMessageEntity

/**
 * 聊天操作监听器
 */
interface ChatActionListener {
    fun onMessageResend(message: ChatMessageEntity) {}
    fun onMessageDelete(message: ChatMessageEntity) {}
    fun onMessageRecall(message: ChatMessageEntity) {}
    fun onUserAvatarClick(userId: String) {}
    /**
     * This Boolean callback and the ones below default to false, which reports the event as not
     * handled.
     */
    fun onUserAvatarLongClick(userId: String): Boolean { return false }
    fun onMessageForward(message: ChatMessageEntity) {}
    fun onMessageCollect(message: ChatMessageEntity) {}
    fun onMessageLongClick(message: ChatMessageEntity, view: View): Boolean { return false }
    fun onUrlClick(message: ChatMessageEntity, url: String): Boolean { return false }
    fun onQuoteClick(message: ChatMessageEntity) {}
}
