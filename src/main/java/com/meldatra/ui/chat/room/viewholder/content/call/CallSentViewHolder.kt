/*
 * Renders an outgoing call message row. A 1606 summary is parsed inline from notificationContent
 * and shown with a label, an icon and CallSummaryFormatter text using isSelf true, so outcomes
 * read from the caller's side. Any other content type shows displayContent under a voice-call
 * label. The parsing and rendering repeat CallReceivedViewHolder step for step, so a change to the
 * payload layout or the strings has to be made in both holders.
 */
package com.meldatra.ui.chat.room.viewholder.content.call

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import chataction.ChatActionListener
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.core.utils.PipeStringUtils
import com.meldatra.sdk.DrawableResourceIds
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.ui.chat.room.viewholder.base.BaseSentMessageViewHolder

/**
 * 发送的通话消息 ViewHolder
 */
class CallSentViewHolder(
    itemView: View,
    listener: ChatActionListener,
    isDialogPreview: Boolean = false
) : BaseSentMessageViewHolder(itemView, listener, isDialogPreview) {

    /**
     * These use the my_ view IDs; the lookups are nullable, so a missing view is skipped rather
     * than written.
     */
    private val tvCallType: TextView? = itemView.findViewById(ResourceIds.tv_my_call)
    private val tvContent: TextView? = itemView.findViewById(ResourceIds.tv_my_content)
    private val ivCall: ImageView? = itemView.findViewById(ResourceIds.iv_my_call)

    override fun bindContent(message: ChatMessageEntity) {
        // 1606：通话摘要消息，与 CallReceivedViewHolder 相同的渲染，但以自己一方的视角显示结束原因
        if (message.contentType == 1606) {
            val payload = PipeStringUtils.tailSegments(message.notificationContent)
            val callType = payload.getOrNull(0) ?: "audio"
            // With a payload of only ["audio"], both endReason and duration fall back to 0, and
            // the formatter then returns the ended text.
            val endReason = payload.getOrNull(2)?.toIntOrNull() ?: 0
            val duration = payload.getOrNull(1)?.toIntOrNull() ?: 0
            val isVideo = callType == "video"
            val context = itemView.context

            tvCallType?.text = when {
                message.isGroupMessage -> context.getString(StringResources.group_voice_call)
                isVideo -> context.getString(StringResources.video_call)
                else -> context.getString(StringResources.voice_call)
            }
            ivCall?.setImageResource(if (isVideo) DrawableResourceIds.ic_video else DrawableResourceIds.ic_phone)

            // isSelf true changes the wording: endReason 2 gives noAnswer instead of missed, and
            // endReason 5 gives rejectedByPeer instead of rejectedSelf.
            tvContent?.text = CallSummaryFormatter.format(
                endReason = endReason,
                duration = duration,
                isSelf = true,
                strings = CallSummaryFormatter.CallSummaryStrings(
                    connected = context.getString(StringResources.call_summary_connected),
                    withDuration = context.getString(StringResources.call_summary_with_duration),
                    noAnswer = context.getString(StringResources.call_summary_timeout),
                    missed = context.getString(StringResources.call_summary_missed),
                    canceledSelf = context.getString(StringResources.call_summary_canceled_self),
                    rejectedByPeer = context.getString(StringResources.call_summary_rejected_by_peer),
                    rejectedSelf = context.getString(StringResources.call_summary_rejected_self),
                    forceEnded = context.getString(StringResources.call_summary_force_ended),
                    ended = context.getString(StringResources.call_summary_ended)
                )
            )
            // The early return stops the fallback assignments below from overwriting the summary
            // text and label.
            return
        }

        // On the fallback path the label depends only on isGroupMessage and never on the call
        // type.
        tvContent?.text = message.displayContent
        tvCallType?.text = if (message.isGroupMessage)
            itemView.context.getString(StringResources.group_voice_call)
        else
            itemView.context.getString(StringResources.voice_call)
    }

    override fun getContentView(): View? = itemView.findViewById(ResourceIds.cl_my_content)
}
