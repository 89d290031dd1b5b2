/*
 * Binds an outgoing chat message row, which has no avatar, name or role area. A subclass fills in
 * the body through bindContent and returns the body view. On that view, a long press opens message
 * actions, and a tap either collects the message in multi-select mode or asks the listener to
 * resend it.
 */
package com.meldatra.ui.chat.room.viewholder.base

import android.view.View
import chataction.ChatActionListener
import com.meldatra.core.database.entity.ChatMessageEntity

/**
 * 發送訊息的 ViewHolder 基類（不包含頭像、名稱）
 * 統一處理發送訊息的通用邏輯
 */
abstract class BaseSentMessageViewHolder(
    itemView: View,
    listener: ChatActionListener,
    isDialogPreview: Boolean = false
) : BaseMessageViewHolder(itemView, listener, isDialogPreview) {
    
    /** 抽象方法：獲取內容視圖（供子類實現） */
    abstract fun getContentView(): View?
    
    /** 抽象方法：綁定內容（供子類實現） */
    abstract fun bindContent(message: ChatMessageEntity)
    
    override fun bindMsgType(message: ChatMessageEntity) {
        // 發送訊息不需要顯示頭像和名稱（子類可以在 bindContent 中處理）
        
        // 綁定內容
        bindContent(message)

        // If getContentView returns null, neither handler is attached.
        getContentView()?.setOnLongClickListener { view ->
            listener.onMessageLongClick(message, view)
        }

        // 點擊重發
        getContentView()?.setOnClickListener {
            if (mIsMultiSelectMode) {
                listener.onMessageCollect(message)
            } else {
                listener.onMessageResend(message)
            }
        }
    }
}
