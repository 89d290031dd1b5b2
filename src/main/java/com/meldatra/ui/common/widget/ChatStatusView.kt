/*
 * Shows a chat message's send time, its delivery or read state icon and an optional
 * burn-after-read timer icon. setView is the main entry: it stores the message and listener,
 * formats the time, derives a ReadStatus from the message flags, wires a tap-to-act handler for
 * failed sends and toggles the timer. setReadStatus(ReadStatus) records the current status, which
 * isSendFail and the click handler later read. cleanup drops the message and listener and stops
 * the Lottie animation before the view is reused.
 */
package com.meldatra.ui.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import chataction.ChatActionListener
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.core.utils.TimeFormatter
import com.meldatra.sdk.DrawableResourceIds
import com.meldatra.sdk.R

/**
 * 消息状态显示组件
 * 显示消息的已读/未读状态，以及阅后即焚的计时图标
 */
class ChatStatusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    // ==================== 枚举定义 ====================
    /**
     * 消息读取状态类型
     */
    enum class ReadStatus {
        UNREAD,    // 未读状态（单聊）
        READ,      // 已读状态（单聊）
        SENDING,   // 发送中状态
        FAILED,    // 发送失败状态
        NORMAL     // 群聊或他人消息（不显示）
    }

    // ==================== 成员变量 ====================
    private var currentMessage: ChatMessageEntity? = null
    /**
     * Starts as UNREAD until setReadStatus runs, so isSendFail reports false on a fresh view.
     */
    private var currentStatus: ReadStatus = ReadStatus.UNREAD
    private var listener: ChatActionListener? = null

    // ==================== 初始化 ====================
    init {
        LayoutInflater.from(context).inflate(R.layout.item_chat_status, this, true)
    }

    // ==================== 公共方法 ====================
    /**
     * 清理状态，用于视图回收前调用
     */
    fun cleanup() {
        // Clearing the message and listener makes the existing click handler a no-op until setView
        // runs again.
        currentMessage = null
        listener = null
        // 停止并清理 Lottie 动画
        val lottieView = findViewById<LottieAnimationView>(R.id.lottieView)
        // Both animation calls are made so the sending spinner stops and no view animation lingers
        // on a recycled view.
        lottieView?.apply {
            cancelAnimation()
            clearAnimation()
        }
    }

    /**
     * 是否显示阅后即焚的时间
     * @param enable true: 显示，false: 不显示
     */
    fun enableDisplayTime(enable: Boolean) {
        // The forced lookup means item_chat_status must contain iv_burn_timer.
        findViewById<ImageView>(R.id.iv_burn_timer)!!.visibility = if (enable) View.VISIBLE else View.GONE
    }

    /**
     * 设置是否显示已读状态
     * @param enable true: 显示，false: 不显示
     */
    fun enableReadStatus(enable: Boolean) {
        // Any later setReadStatus call overrides this visibility again.
        findViewById<ImageView>(R.id.iv_read_status)!!.visibility = if (enable) View.VISIBLE else View.GONE
    }

    /**
     * 判断消息是否发送失败
     * @return true: 发送失败，false: 发送成功
     */
    fun isSendFail(): Boolean {
        return currentStatus == ReadStatus.FAILED
    }

    /**
     * 设置消息发送时间
     * @param msgTime 时间字符串
     */
    fun setMsgTime(msgTime: String) {
        findViewById<TextView>(R.id.tv_msg_time)!!.apply {
            text = msgTime
        }
    }

    /**
     * 更新消息读取状态
     * @param chat 消息实体
     */
    fun setReadStatus(chat: ChatMessageEntity) {
        // Order decides precedence. Sending wins over failed, and both win over the
        // group/other-sender rule. A failed group message therefore shows FAILED, not NORMAL.
        when {
            // 消息正在发送中
            chat.isSending -> {
                setReadStatus(ReadStatus.SENDING)
            }
            // 消息发送失败
            chat.isSendFailed -> {
                setReadStatus(ReadStatus.FAILED)
            }
            // 群聊消息或他人消息不显示已读状态
            chat.isGroupMessage || !chat.isSelfMessage -> {
                setReadStatus(ReadStatus.NORMAL)
            }
            // 单聊自己发的消息，根据已读状态显示
            else -> {
                if (chat.isMessageRead) {
                    setReadStatus(ReadStatus.READ)
                } else {
                    setReadStatus(ReadStatus.UNREAD)
                }
            }
        }
    }

    /**
     * 设置消息状态视图
     * @param chat 消息实体
     * @param listener 消息操作监听器
     */
    fun setView(chat: ChatMessageEntity, listener: ChatActionListener) {
        // Stored so the click handler, which runs later, reads the current message and listener
        // rather than the ones it was created with.
        this.currentMessage = chat
        this.listener = listener
        // 设置消息时间
        if (chat.createTime > 0) {
            // Only positive timestamps are formatted. Zero or less leaves the time text as it was.
            setMsgTime(TimeFormatter.formatLocalTimestamp(chat.createTime))
        }
        // 设置已读状态
        setReadStatus(chat)
        // 设置点击事件
        setOnClickListener {
            // Only a FAILED status with both a stored message and a listener forwards the tap to
            // onMessageRecall. Any other tap does nothing.
            if (currentStatus == ReadStatus.FAILED && currentMessage != null && this.listener != null) {
                this.listener!!.onMessageRecall(currentMessage!!)
            }
        }
        // 阅后即焚时间显示逻辑
        if (chat.shouldBurnAfterRead() && chat.readStamp > 0) {
            // The timer is shown only for burn-after-read messages that have a positive read
            // stamp, meaning they have been read.
            enableDisplayTime(true)
        } else {
            enableDisplayTime(false)
        }
    }

    /**
     * 更新消息状态
     * @param status 目标状态
     */
    fun setReadStatus(status: ReadStatus) {
        // The status is recorded before the views change, so isSendFail and the click handler see
        // it even if a lookup below throws.
        currentStatus = status

        val ivReadStatus = findViewById<ImageView>(R.id.iv_read_status)!!
        val lottieProgress = findViewById<LottieAnimationView>(R.id.lottieView)!!

        when (status) {
            // 单聊自己发的消息，根据是否已读更新状态
            ReadStatus.UNREAD -> {
                lottieProgress.visibility = GONE
                ivReadStatus.visibility = VISIBLE
                ivReadStatus.setImageResource(DrawableResourceIds.ic_unread)
            }

            ReadStatus.READ -> {
                lottieProgress.visibility = GONE
                ivReadStatus.visibility = VISIBLE
                ivReadStatus.setImageResource(DrawableResourceIds.ic_readed)
            }

            // INVISIBLE rather than GONE keeps the icon's space while the spinner plays, so the
            // row's width does not change.
            ReadStatus.SENDING -> {
                lottieProgress.visibility = VISIBLE
                ivReadStatus.visibility = INVISIBLE
            }

            ReadStatus.FAILED -> {
                lottieProgress.visibility = GONE
                ivReadStatus.visibility = VISIBLE
                ivReadStatus.setImageResource(DrawableResourceIds.ic_resend)
            }

            // Both indicators are GONE, so the status column collapses to just the time.
            ReadStatus.NORMAL -> {
                lottieProgress.visibility = GONE
                ivReadStatus.visibility = GONE
            }
        }
    }

}
