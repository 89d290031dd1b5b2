/*
 * Shows a received sticker message whose image URL is the faceElem data string; a null faceElem or
 * null data becomes an empty string. bindContent sizes the image view from w/h values in that
 * string before starting the load, so the box already has its final size while the placeholder is
 * shown.
 */
package com.meldatra.ui.chat.room.viewholder.content.emoji

import androidx.core.view.ViewCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.core.utils.GlideUtil
import com.meldatra.core.utils.ImagePlaceholder
import com.meldatra.sdk.R
import com.meldatra.ui.chat.room.viewholder.base.BaseReceivedMessageViewHolder

import app.chat.util.isMigratedMessage
import chataction.ChatActionListener

/**
 * 收到的表情贴图消息 ViewHolder
 *
 * 渲染接收到的表情/贴纸消息，图片 URL 从 FaceElem 中获取
 */
class EmojiReceivedViewHolder(
    itemView: View,
    listener: ChatActionListener,
    isDialogPreview: Boolean = false,
) : BaseReceivedMessageViewHolder(itemView, listener, isDialogPreview) {

    private var ivContent: ImageView = ViewCompat.requireViewById(itemView, R.id.iv_content)

    override fun getContentView(): View {
        return itemView.findViewById(R.id.cl_other_content)!!
    }

    override fun getRoleView(): TextView? {
        return itemView.findViewById(R.id.tv_other_user_role)
    }

    override fun bindContent(message: ChatMessageEntity) {
        val data = message.faceElem?.data ?: ""
        // This runs even for empty data, which gives the default 128 dp square.
        EmojiSizeHelper.setupImageViewSize(ivContent, data)

        // No load is started without a URL. The localCache flag comes from the message's
        // isMigratedMessage extension.
        if (data.isNotEmpty()) {
            GlideUtil.loadImage(
                context = itemView.context,
                url = data,
                imageView = ivContent,
                placeholderType = ImagePlaceholder.GENERAL,
                localCache = message.isMigratedMessage,
            )
        }
    }
}
