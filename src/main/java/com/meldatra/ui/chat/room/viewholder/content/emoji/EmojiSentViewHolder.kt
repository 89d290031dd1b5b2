/*
 * Shows a sent sticker message using the faceElem data string as the image URL, or an empty string
 * when it is absent. Sizing runs first so the view has its final box before GlideUtil loads into
 * it with the general placeholder.
 */
package com.meldatra.ui.chat.room.viewholder.content.emoji

import androidx.core.view.ViewCompat
import android.view.View
import android.widget.ImageView

import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.core.utils.GlideUtil
import com.meldatra.core.utils.ImagePlaceholder
import com.meldatra.sdk.R
import com.meldatra.ui.chat.room.viewholder.base.BaseSentMessageViewHolder

import app.chat.util.isMigratedMessage
import chataction.ChatActionListener

/**
 * 发送的表情贴图消息 ViewHolder
 *
 * 渲染发送出去的表情/贴纸消息，图片 URL 从 FaceElem 中获取
 */
class EmojiSentViewHolder(
    itemView: View,
    listener: ChatActionListener,
    isDialogPreview: Boolean = false,
) : BaseSentMessageViewHolder(itemView, listener, isDialogPreview) {

    private var ivContent: ImageView = ViewCompat.requireViewById(itemView, R.id.iv_content)

    override fun getContentView(): View {
        // Unlike the received holder, the content root here is cl_content. The assertion throws if
        // the layout lacks it.
        return itemView.findViewById(R.id.cl_content)!!
    }

    override fun bindContent(message: ChatMessageEntity) {
        val data = message.faceElem?.data ?: ""
        EmojiSizeHelper.setupImageViewSize(ivContent, data)

        // An empty string skips the load. localCache follows the message's isMigratedMessage
        // value.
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
