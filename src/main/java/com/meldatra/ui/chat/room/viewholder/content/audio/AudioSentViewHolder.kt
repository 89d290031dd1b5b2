/*
 * Binds a sent voice message the same way as the received holder, but with the my-side view IDs
 * and no role label. bindContent shows the clip length, setupInitialState matches the button to
 * the shared player, and a tap calls play with audioCallback. Progress and state updates then
 * arrive through that callback until cleanup unregisters it.
 */
package com.meldatra.ui.chat.room.viewholder.content.audio

import androidx.core.view.ViewCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.chat.util.isMigratedMessage
import chataction.ChatActionListener
import com.airbnb.lottie.LottieAnimationView
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.core.utils.AudioPlayerManager
import com.meldatra.sdk.DrawableResourceIds
import com.meldatra.sdk.ResourceIds
import com.meldatra.ui.chat.room.viewholder.base.BaseSentMessageViewHolder
import com.meldatra.ui.chat.room.viewholder.formatDuration
import com.meldatra.ui.common.widget.WaveformView
import timber.log.Timber

class AudioSentViewHolder(
    itemView: View,
    listener: ChatActionListener,
    isDialogPreview: Boolean = false
):BaseSentMessageViewHolder(itemView, listener, isDialogPreview) {

    /**
     * Each lookup throws at construction if the inflated layout lacks the ID, so a wrong layout
     * fails early.
     */
    private val ivStatus: ImageView = ViewCompat.requireViewById(itemView, ResourceIds.iv_my_status)
    private val waveformView: WaveformView = ViewCompat.requireViewById(itemView, ResourceIds.view_my_wave)
    var tvDuration: TextView = ViewCompat.requireViewById(itemView, ResourceIds.tv_my_left_seconds)
    private var lottieView: LottieAnimationView = ViewCompat.requireViewById(itemView, ResourceIds.lottieView)

    // 🔥 使用统一的 AudioPlayerManager
    private val audioPlayerManager = AudioPlayerManager.getInstance()

    /**
     * The !! throws if cl_my_content is missing when the content view is requested.
     */
    override fun getContentView(): View = itemView.findViewById(ResourceIds.cl_my_content)!!

    /**
     * A single instance per holder is given to play on every tap and later to unregisterCallback.
     */
    private val audioCallback = object : AudioPlayerManager.PlaybackCallback {
        override fun onProgressChanged(progress: Float, currentSeconds: Int) {
            // 更新进度
            waveformView.setProgress(progress)
            // This overwrites the length shown by bindContent with elapsed seconds. At 3 seconds
            // in, the text shows 3 formatted.
            tvDuration.text = currentSeconds.formatDuration()
        }

        override fun onStateChanged(state: AudioPlayerManager.PlaybackState) {
            Timber.d("onStateChanged state:"+state)
            // 更新 播放状态相关ui
            lottieView.visibility = View.INVISIBLE
            // The reset above every branch means only LOADING leaves the animation visible. An
            // unmatched state keeps the previous icon.
            ivStatus.visibility = View.VISIBLE
            when (state) {
                AudioPlayerManager.PlaybackState.PLAYING ->{
                    ivStatus.setImageResource(DrawableResourceIds.ic_pause)
                }
                AudioPlayerManager.PlaybackState.PAUSED,
                AudioPlayerManager.PlaybackState.STOPPED,
                AudioPlayerManager.PlaybackState.COMPLETED-> {
                    ivStatus.setImageResource(DrawableResourceIds.ic_play_black)
                }
                AudioPlayerManager.PlaybackState.ERROR -> {
                    // 播放失败
                    ivStatus.setImageResource(DrawableResourceIds.ic_resend_black)
                }
                // While loading, the button is INVISIBLE, so it cannot be tapped until another
                // state makes it visible.
                AudioPlayerManager.PlaybackState.LOADING -> {
                    // 加载中
                    lottieView.visibility = View.VISIBLE
                    ivStatus.visibility = View.INVISIBLE

                }
                else -> {}
            }
        }
    }



    /**
     * This is needed on reuse, so that a holder bound to a new message does not keep the icon or
     * spinner of its previous one. Only the current message in PLAYING shows pause; every other
     * case shows play.
     */
    private fun setupInitialState(messageId: String) {
        lottieView.visibility = View.INVISIBLE
        ivStatus.visibility = View.VISIBLE
        // This compares the toLong of clientMsgID's hashCode, the same key sent to play. For
        // example, a hash of 42 compares as 42L.
        if(audioPlayerManager.getCurrentMessageId() != messageId.hashCode().toLong()){
            ivStatus.setImageResource(DrawableResourceIds.ic_play_black)
        }else{
            val state = audioPlayerManager.getCurrentState()
            when(state) {
                AudioPlayerManager.PlaybackState.PLAYING ->{
                    ivStatus.setImageResource(DrawableResourceIds.ic_pause)
                }
                else -> {
                    ivStatus.setImageResource(DrawableResourceIds.ic_play_black)
                }
            }
        }
    }

    override fun bindContent(message: ChatMessageEntity) {
        // 更新时长
        val duration = message.soundElem?.duration?.toInt()
        // A null duration or one of 0 or less leaves the text INVISIBLE, keeping its layout space.
        // A duration of 9 shows 9 formatted.
        if (duration != null && duration > 0) {
            tvDuration.text = duration.formatDuration()
            tvDuration.visibility = View.VISIBLE
        } else {
            tvDuration.visibility = View.INVISIBLE
        }

        // 初始状态
        setupInitialState(message.clientMsgID)

        // 设置播放按钮点击事件
        ivStatus.setOnClickListener {
            Timber.d("send ivStatus click")
            // The handler reads the message captured at bind time. A null sourceUrl is sent as an
            // empty string.
            val url = message.soundElem?.sourceUrl ?: ""
            audioPlayerManager.play(
                messageId = message.clientMsgID.hashCode().toLong(),
                url = url,
                callback = audioCallback,
                isMigrated = message.isMigratedMessage
            )
        }
    }

    override fun cleanup() {
        super.cleanup()
        // 取消注册回调
        message?.clientMsgID?.hashCode()?.toLong()?.let {
            audioPlayerManager.unregisterCallback(audioCallback)
        }
    }
}
