/*
 * Base holder for chat message rows. bind runs in a fixed order: it stores the message and
 * highlight id, then binds the date header, quote and status, then calls the subclass bindMsgType,
 * and finally applies the highlight. Each view reference is looked up once at construction and is
 * null when the subclass layout lacks that id, so every use is null-safe. bindMultiSelect is a
 * separate call that drives the selection checkbox, and cleanup hands teardown to the status view.
 */
package com.meldatra.ui.chat.room.viewholder.base

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.core.utils.TimeFormatter
import com.meldatra.sdk.ColorIds
import com.meldatra.sdk.ResourceIds
import com.meldatra.ui.common.widget.ChatQuoteView
import com.meldatra.ui.common.widget.ChatStatusView

import chataction.ChatActionListener

import androidx.core.content.ContextCompat

import timber.log.Timber

/**
 * 消息 ViewHolder 基类
 */
abstract class BaseMessageViewHolder(
    itemView: View,
    val listener: ChatActionListener,
    val isDialogPreview: Boolean = false,
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Null until the first bind; bind sets it before any other step, so setHighlighted and
     * bindMsgType see the current row's message.
     */
    var message: ChatMessageEntity? = null

    // 视图引用
    private val viewQuote: ChatQuoteView? = itemView.findViewById(ResourceIds.view_quote)
    /**
     * Public and mutable, unlike the other view references; bindTimeAndStatus and cleanup both
     * reach the status view through this field.
     */
    var viewChatStatus: ChatStatusView? = itemView.findViewById(ResourceIds.view_chat_status)

    // 日期头部视图
    private val viewDateHeader: ConstraintLayout? = itemView.findViewById(ResourceIds.baseLayout)
    /**
     * Searched inside the header layout rather than itemView, so it is null whenever baseLayout is
     * absent.
     */
    private val tvTime: TextView? = viewDateHeader?.findViewById(ResourceIds.tv_time)

    /** 多选 checkbox，仅在子类 item 布局含 cb_select 时非 null */
    val cbSelect: AppCompatCheckBox? = itemView.findViewById(ResourceIds.cb_select)
    /**
     * Holds the last mode passed to bindMultiSelect; nothing in this class reads it back.
     */
    var mIsMultiSelectMode: Boolean = false

    /**
     * 绑定日期头部显示
     */
    private fun bindDateHeader(message: ChatMessageEntity, showDateHeader: Boolean) {
        // Visibility is set before the early return so a recycled holder that showed a header
        // hides it when this row has none.
        viewDateHeader?.visibility = if (showDateHeader) View.VISIBLE else View.GONE

        if (!showDateHeader) {
            return
        }

        // 设置时间文本
        val createTime = message.createTime
        // A zero or negative createTime clears the text instead of leaving the previous row's time
        // on a recycled view.
        if (createTime <= 0) {
            tvTime?.text = ""
            return
        }
        tvTime?.text = TimeFormatter.formatDayOrDate(itemView.context, createTime)
    }

    /**
     * 绑定引用消息信息
     */
    private fun bindQuoteMessage(message: ChatMessageEntity) {
        // Reset to GONE first so a recycled holder does not keep the previous message's quote when
        // quoteElem is null.
        viewQuote?.visibility = View.GONE

        message.quoteElem?.let {
            viewQuote?.visibility = View.VISIBLE
            viewQuote?.setQuote(message)
        }

        // The click listener is set even when the quote is hidden, and each bind replaces it so it
        // captures the current message.
        viewQuote?.setOnClickListener {
            listener.onQuoteClick(message)
        }
    }

    /**
     * 绑定时间和状态（发送/失败）
     */
    private fun bindTimeAndStatus(message: ChatMessageEntity) {
        viewChatStatus?.setView(message, listener)
    }

    /**
     * 绑定消息类型
     */
    abstract fun bindMsgType(message: ChatMessageEntity)

    /** 需要高亮的消息ID，默认为空字符串 */
    private var highlightMsgId: String = ""

    /**
     * 统一绑定逻辑（模板方法）
     *
     * @param message 消息实体
     * @param showDateHeader 是否显示日期头部
     * @param highlightMsgId 需要高亮的消息ID
     */
    fun bind(message: ChatMessageEntity, showDateHeader: Boolean, highlightMsgId: String = "") {
        // Both fields are stored first because setHighlighted reads them from the instance rather
        // than taking parameters.
        this.message = message
        this.highlightMsgId = highlightMsgId
        bindDateHeader(message, showDateHeader)
        // 步骤1: 绑定引用消息信息
        bindQuoteMessage(message)
        // 步骤2: 绑定时间和状态
        bindTimeAndStatus(message)
        // 步骤3: 绑定消息类型，子类实现
        bindMsgType(message)
        // 步骤4: 设置高亮动画
        setHighlighted()
    }

    /**
     * 绑定多选模式
     *
     * @param message 消息实体
     * @param isMultiSelectMode 是否处于多选模式
     * @param isSelected 当前消息是否被选中
     * @param onSelectionChanged 选中状态变化回调（msg, isSelected）
     */
    fun bindMultiSelect(
        message: ChatMessageEntity,
        isMultiSelectMode: Boolean,
        isSelected: Boolean,
        onSelectionChanged: ((message: ChatMessageEntity, isSelected: Boolean) -> Unit)?,
    ) {
        mIsMultiSelectMode = isMultiSelectMode
        cbSelect?.run {
            // 先移除旧 listener
            setOnCheckedChangeListener(null)
            visibility = if (isMultiSelectMode) View.VISIBLE else View.GONE
            // The old listener was removed just above, so this programmatic change fires no
            // callback for the previous row.
            this.isChecked = isSelected
            // A message whose isSendSuccess is false cannot be toggled by the user, though its
            // checkbox still shows isSelected.
            isEnabled = message.isSendSuccess
            setOnCheckedChangeListener { _, isChecked ->
                Timber.d("cbSelect isChecked:${isChecked}")
                // The lambda captures this bind's message, and a null onSelectionChanged means a
                // toggle is only logged.
                onSelectionChanged?.invoke(message, isChecked)
            }
        }
    }

    /**
     * 清理
     */
    open fun cleanup() {
        // Open so subclasses can release their own resources; an override that skips super leaves
        // the status view uncleaned.
        viewChatStatus?.cleanup()
    }

    /**
     * 设置高亮动画
     */
    fun setHighlighted() {
        val msgId = message?.clientMsgID.orEmpty()
        // orEmpty maps a null message or id to "", and the isNotEmpty check keeps that from
        // matching the default empty highlight id. For example, null clientMsgID and
        // highlightMsgId "" give highlighted false.
        val highlighted = msgId == highlightMsgId && highlightMsgId.isNotEmpty()
        Timber.d("setHighlighted msgID:${message
            ?.clientMsgID},highlightMsgId:${highlightMsgId}, highlighted:${highlighted}")
        if (highlighted) {
            // The blue background stays after the animation ends and is cleared only when a later
            // bind reaches the else branch.
            itemView.setBackgroundColor(
                ContextCompat.getColor(itemView.context, ColorIds.color_blue_50)
            )
            // 透明度闪烁动画
            itemView.animate()
                .alpha(0.8f)
                .setDuration(300)
                .withEndAction {
                    // Second 300 ms phase restores full alpha, so the flash dims to 0.8 and back
                    // over 600 ms in total.
                    itemView.animate().alpha(1.0f).setDuration(300).start()
                }
                .start()
        } else {
            // Resetting to transparent keeps a recycled holder from carrying the blue background
            // onto a row that is not highlighted.
            itemView.setBackgroundColor(
                ContextCompat.getColor(itemView.context, android.R.color.transparent)
            )
        }
    }
}
