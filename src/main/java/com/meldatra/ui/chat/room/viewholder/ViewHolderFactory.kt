/*
 * Turns a RecyclerView view type into a chat-room view holder by inflating the matching item
 * layout into the parent and wrapping it in the holder class for that content and direction.
 * createViewHolder is the dispatcher. It sends viewType 7 straight to the date separator. Every
 * other view type is split by BubbleTypeResolver into a sent flag and a content code, and that
 * code picks one private builder. Each builder chooses its layout and holder class from the same
 * isSent flag, so a sent layout is never paired with a received holder. The listener and
 * isDialogPreview reach every content holder, resolveName reaches only text holders, and role
 * reaches only the notice holder.
 */
package com.meldatra.ui.chat.room.viewholder

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.meldatra.sdk.Layout2
import com.meldatra.ui.chat.room.viewholder.content.announce.AnnounceReceivedViewHolder
import com.meldatra.ui.chat.room.viewholder.content.announce.AnnounceSentViewHolder
import com.meldatra.ui.chat.room.viewholder.content.audio.AudioReceivedViewHolder
import com.meldatra.ui.chat.room.viewholder.content.audio.AudioSentViewHolder
import com.meldatra.ui.chat.room.viewholder.content.call.CallReceivedViewHolder
import com.meldatra.ui.chat.room.viewholder.content.call.CallSentViewHolder
import com.meldatra.ui.chat.room.viewholder.content.card.CardReceivedViewHolder
import com.meldatra.ui.chat.room.viewholder.content.card.CardSentViewHolder
import com.meldatra.ui.chat.room.viewholder.content.emoji.EmojiReceivedViewHolder
import com.meldatra.ui.chat.room.viewholder.content.emoji.EmojiSentViewHolder
import com.meldatra.ui.chat.room.viewholder.content.file.FileReceivedViewHolder
import com.meldatra.ui.chat.room.viewholder.content.file.FileSentViewHolder
import com.meldatra.ui.chat.room.viewholder.content.image.ImgReceivedViewHolder
import com.meldatra.ui.chat.room.viewholder.content.image.ImgSentViewHolder
import com.meldatra.ui.chat.room.viewholder.content.invite.InviteReceivedViewHolder
import com.meldatra.ui.chat.room.viewholder.content.invite.InviteSentViewHolder
import com.meldatra.ui.chat.room.viewholder.content.text.TextReceivedViewHolder
import com.meldatra.ui.chat.room.viewholder.content.text.TextSentViewHolder
import com.meldatra.ui.chat.room.viewholder.content.video.VideoReceivedViewHolder
import com.meldatra.ui.chat.room.viewholder.content.video.VideoSentViewHolder
import com.meldatra.ui.chat.room.viewholder.system.date.DateSeparatorViewHolder
import com.meldatra.ui.chat.room.viewholder.system.notice.NoticeViewHolder

import chataction.ChatActionListener

import chatlist.BubbleTypeResolver

/**
 * 消息视图 ViewHolder 工厂
 */
object ViewHolderFactory {

    /**
     * The only builder that takes resolveName, and it hands the function to both the sent and the
     * received text holder.
     */
    private fun createTextViewHolder(parent: ViewGroup, isSent: Boolean, listener: ChatActionListener, isDialogPreview: Boolean, resolveName: (String) -> String): RecyclerView.ViewHolder {
        val layoutRes = if (isSent) Layout2.item_text_sent else Layout2.item_text_received
        // attachToRoot is false because RecyclerView attaches item views itself, while passing
        // parent still gives the inflated root layout params suited to the list. Every builder
        // below inflates the same way.
        val view = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
        return if (isSent) TextSentViewHolder(view, listener, resolveName, isDialogPreview)
        else TextReceivedViewHolder(view, listener, resolveName, isDialogPreview)
    }

    /**
     * Same pattern as the text builder without resolveName: isSent picks the emoji layout and the
     * holder class together.
     */
    private fun createEmoticonViewHolder(parent: ViewGroup, isSent: Boolean, listener: ChatActionListener, isDialogPreview: Boolean): RecyclerView.ViewHolder {
        val layoutRes = if (isSent) Layout2.item_emoji_sent else Layout2.item_emoji_received
        val view = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
        return if (isSent) EmojiSentViewHolder(view, listener, isDialogPreview)
        else EmojiReceivedViewHolder(view, listener, isDialogPreview)
    }

    /**
     * isSent true yields item_image_sent wrapped in ImgSentViewHolder, and false yields
     * item_image_received wrapped in ImgReceivedViewHolder.
     */
    private fun createImageViewHolder(parent: ViewGroup, isSent: Boolean, listener: ChatActionListener, isDialogPreview: Boolean): RecyclerView.ViewHolder {
        val layoutRes = if (isSent) Layout2.item_image_sent else Layout2.item_image_received
        val view = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
        return if (isSent) ImgSentViewHolder(view, listener, isDialogPreview)
        else ImgReceivedViewHolder(view, listener, isDialogPreview)
    }

    /**
     * File rows follow the same sent/received pairing; only listener and isDialogPreview are
     * forwarded.
     */
    private fun createFileViewHolder(parent: ViewGroup, isSent: Boolean, listener: ChatActionListener, isDialogPreview: Boolean): RecyclerView.ViewHolder {
        val layoutRes = if (isSent) Layout2.item_file_sent else Layout2.item_file_received
        val view = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
        return if (isSent) FileSentViewHolder(view, listener, isDialogPreview)
        else FileReceivedViewHolder(view, listener, isDialogPreview)
    }

    /**
     * Audio rows follow the same sent/received pairing as the builders above.
     */
    private fun createAudioViewHolder(parent: ViewGroup, isSent: Boolean, listener: ChatActionListener, isDialogPreview: Boolean): RecyclerView.ViewHolder {
        val layoutRes = if (isSent) Layout2.item_audio_sent else Layout2.item_audio_received
        val view = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
        return if (isSent) AudioSentViewHolder(view, listener, isDialogPreview)
        else AudioReceivedViewHolder(view, listener, isDialogPreview)
    }

    /**
     * Video rows follow the same sent/received pairing as the builders above.
     */
    private fun createVideoViewHolder(parent: ViewGroup, isSent: Boolean, listener: ChatActionListener, isDialogPreview: Boolean): RecyclerView.ViewHolder {
        val layoutRes = if (isSent) Layout2.item_video_sent else Layout2.item_video_received
        val view = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
        return if (isSent) VideoSentViewHolder(view, listener, isDialogPreview)
        else VideoReceivedViewHolder(view, listener, isDialogPreview)
    }

    /**
     * Card rows follow the same sent/received pairing as the builders above.
     */
    private fun createCardViewHolder(parent: ViewGroup, isSent: Boolean, listener: ChatActionListener, isDialogPreview: Boolean): RecyclerView.ViewHolder {
        val layoutRes = if (isSent) Layout2.item_card_sent else Layout2.item_card_received
        val view = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
        return if (isSent) CardSentViewHolder(view, listener, isDialogPreview)
        else CardReceivedViewHolder(view, listener, isDialogPreview)
    }

    /**
     * Call rows follow the same sent/received pairing as the builders above.
     */
    private fun createCallViewHolder(parent: ViewGroup, isSent: Boolean, listener: ChatActionListener, isDialogPreview: Boolean): RecyclerView.ViewHolder {
        val layoutRes = if (isSent) Layout2.item_call_sent else Layout2.item_call_received
        val view = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
        return if (isSent) CallSentViewHolder(view, listener, isDialogPreview)
        else CallReceivedViewHolder(view, listener, isDialogPreview)
    }

    /**
     * Takes no isSent, so sent and received notices share one layout and one holder class; role
     * defaults to 0 when a caller leaves it out.
     */
    private fun createNoticeViewHolder(parent: ViewGroup, listener: ChatActionListener, isDialogPreview: Boolean, role: Int = 0): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(Layout2.item_notice, parent, false)
        // role is forwarded unchanged from createViewHolder, so whatever the caller passes there
        // reaches the notice holder.
        return NoticeViewHolder(view, listener, isDialogPreview, role)
    }

    /**
     * Announce rows follow the same sent/received pairing as the builders above.
     */
    private fun createAnnounceViewHolder(parent: ViewGroup, isSent: Boolean, listener: ChatActionListener, isDialogPreview: Boolean): RecyclerView.ViewHolder {
        val layoutRes = if (isSent) Layout2.item_announce_sent else Layout2.item_announce_received
        val view = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
        return if (isSent) AnnounceSentViewHolder(view, listener, isDialogPreview)
        else AnnounceReceivedViewHolder(view, listener, isDialogPreview)
    }

    /**
     * Invite rows follow the same sent/received pairing as the builders above.
     */
    private fun createInviteViewHolder(parent: ViewGroup, isSent: Boolean, listener: ChatActionListener, isDialogPreview: Boolean): RecyclerView.ViewHolder {
        val layoutRes = if (isSent) Layout2.item_invite_sent else Layout2.item_invite_received
        val view = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
        return if (isSent) InviteSentViewHolder(view, listener, isDialogPreview)
        else InviteReceivedViewHolder(view, listener, isDialogPreview)
    }

    /**
     * Public, unlike the content builders, so a caller can build a separator without a listener or
     * view type; the holder receives only the view.
     */
    fun createDateSeparatorViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            Layout2.item_date_separator, parent, false
        )
        return DateSeparatorViewHolder(view)
    }

    /**
     * 根据 viewType 创建相应的 ViewHolder
     */
    fun createViewHolder(
        parent: ViewGroup,
        viewType: Int,
        listener: ChatActionListener,
        isDialogPreview: Boolean = false,
        resolveName: (String) -> String,
        role: Int = 0
    ): RecyclerView.ViewHolder {
        // 特殊处理日期分隔符（viewType 7）
        if (viewType == 7) {
            // Returning here means viewType 7 is never passed to BubbleTypeResolver, and listener,
            // resolveName and role are unused for separators.
            return createDateSeparatorViewHolder(parent)
        }

        // Both the direction and the content code come from the one viewType value, so the
        // adapter's view types must carry both for a row to get the right holder.
        val isSent = BubbleTypeResolver.isSent(viewType)
        // The content code selects the branch below, and isSent from the line above selects the
        // side inside that branch.
        val contentType = BubbleTypeResolver.contentType(viewType)

        // 按内容类型分发，未知类型按文本处理
        return when (contentType) {
            // For example, a viewType whose content code is 0 and whose sent flag is false gives
            // TextReceivedViewHolder over item_text_received.
            0 -> createTextViewHolder(parent, isSent, listener, isDialogPreview, resolveName)
            1 -> createEmoticonViewHolder(parent, isSent, listener, isDialogPreview)
            2 -> createImageViewHolder(parent, isSent, listener, isDialogPreview)
            3 -> createFileViewHolder(parent, isSent, listener, isDialogPreview)
            4 -> createAudioViewHolder(parent, isSent, listener, isDialogPreview)
            5 -> createVideoViewHolder(parent, isSent, listener, isDialogPreview)
            6 -> createCardViewHolder(parent, isSent, listener, isDialogPreview)
            8 -> createCallViewHolder(parent, isSent, listener, isDialogPreview)
            // Here isSent is computed but dropped, and role is passed through to the notice
            // holder.
            9 -> createNoticeViewHolder(parent, listener, isDialogPreview, role)
            10 -> createInviteViewHolder(parent, isSent, listener, isDialogPreview)
            // Content code 7 has no branch here, so it lands in the else case together with every
            // code outside 0–11 and gets a text holder built with the current isSent.
            11 -> createAnnounceViewHolder(parent, isSent, listener, isDialogPreview)
            else -> createTextViewHolder(parent, isSent, listener, isDialogPreview, resolveName)
        }
    }
}
