/*
 * Renders an incoming call message row. bindContent asks parseSdkCallSummary for a CallInfo; null
 * means a non-1606 message, which shows displayContent under a voice-call label. A 1606 summary
 * goes to renderSdkCallSummary, which sets the label, the icon and CallSummaryFormatter text with
 * isSelf false, so outcomes are worded from the receiver's side.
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
import com.meldatra.ui.chat.room.viewholder.base.BaseReceivedMessageViewHolder

/**
 * 收到的通话消息 ViewHolder
 *
 * contentType 处理：
 * - 1606（通话摘要）：从 notificationContent 解析出通话类型、结束原因、时长后渲染
 * - 其他：走 displayContent
 */
class CallReceivedViewHolder(
    itemView: View,
    listener: ChatActionListener,
    isDialogPreview: Boolean = false
) : BaseReceivedMessageViewHolder(itemView, listener, isDialogPreview) {

    /**
     * Views are looked up once at construction and are nullable, so every write below uses ?. and
     * a layout lacking one of these IDs simply skips that part.
     */
    private val tvCallType: TextView? = itemView.findViewById(ResourceIds.tv_other_call)
    private val tvContent: TextView? = itemView.findViewById(ResourceIds.tv_other_content)
    private val ivCall: ImageView? = itemView.findViewById(ResourceIds.iv_other_call)

    override fun bindContent(message: ChatMessageEntity) {
        val callInfo = parseSdkCallSummary(message)
        if (callInfo != null) {
            renderSdkCallSummary(itemView.context, callInfo, message.isGroupMessage)
        } else {
            tvContent?.text = message.displayContent
            tvCallType?.text = if (message.isGroupMessage)
                itemView.context.getString(StringResources.group_voice_call)
            else
                itemView.context.getString(StringResources.voice_call)
        }
    }

    /**
     * Constructor order is type, end reason, duration, which differs from the payload order of
     * type, duration, end reason.
     */
    private data class CallInfo(
        val callType: String,
        val endReason: Int,
        val durationSeconds: Int
    )

    /**
     * 解析通话摘要：依次为通话类型、时长、结束原因，缺失时分别取 "audio"、0、0。
     */
    private fun parseSdkCallSummary(message: ChatMessageEntity): CallInfo? {
        /**
         * For segments ["video","0","5"] this yields CallInfo("video", 5, 0). Absent or
         * non-numeric segments become "audio", 0 and 0.
         */
        if (message.contentType != 1606) return null
        val payload = PipeStringUtils.tailSegments(message.notificationContent)
        /**
         * Index 2 becomes endReason and index 1 becomes duration, and both go into CallInfo
         * positionally, so swapping the arguments would format a reason code as seconds.
         */
        val endReason = payload.getOrNull(2)?.toIntOrNull() ?: 0
        val duration = payload.getOrNull(1)?.toIntOrNull() ?: 0
        return CallInfo(payload.getOrNull(0) ?: "audio", endReason, duration)
    }

    private fun renderSdkCallSummary(context: android.content.Context, info: CallInfo, isGroupMessage: Boolean) {
        // Only the exact string "video" counts as video; the "audio" default or any other type
        // gets the phone icon.
        val isVideo = info.callType == "video"

        // The group check comes first, so a group summary gets the group label even when isVideo
        // is true, while the icon still follows isVideo.
        tvCallType?.text = when {
            isGroupMessage -> context.getString(StringResources.group_voice_call)
            isVideo -> context.getString(StringResources.video_call)
            else -> context.getString(StringResources.voice_call)
        }
        ivCall?.setImageResource(if (isVideo) DrawableResourceIds.ic_video else DrawableResourceIds.ic_phone)

        // All nine strings are resolved on each bind, keeping the formatter free of Context; with
        // isSelf false, endReason 2 and duration 0 give the missed text.
        tvContent?.text = CallSummaryFormatter.format(
            endReason = info.endReason,
            duration = info.durationSeconds,
            isSelf = false,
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
    }

    override fun getContentView(): View? = itemView.findViewById(ResourceIds.cl_other_content)
    override fun getRoleView(): TextView? = itemView.findViewById(ResourceIds.tv_other_user_role)
}
