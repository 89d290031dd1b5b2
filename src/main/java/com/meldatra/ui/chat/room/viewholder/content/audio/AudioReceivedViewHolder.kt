/*
 * Binds a received voice message: it shows the clip length, sets the play button from the shared
 * AudioPlayerManager state, and starts playback on tap. bindContent fills the duration, calls
 * setupInitialState, then installs a click handler that hands audioCallback to play. After that
 * the manager drives the waveform, the duration text and the button through audioCallback. cleanup
 * removes that callback again.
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
import com.meldatra.ui.chat.room.viewholder.base.BaseReceivedMessageViewHolder
import com.meldatra.ui.chat.room.viewholder.formatDuration
import com.meldatra.ui.common.widget.WaveformView
import timber.log.Timber

class AudioReceivedViewHolder(
    itemView: View,
    listener: ChatActionListener,
    isDialogPreview: Boolean = false
): BaseReceivedMessageViewHolder(itemView, listener, isDialogPreview) {

    /**
     * requireViewById throws while the holder is being built if the layout lacks any of these four
     * IDs.
     */
    private val ivStatus: ImageView = ViewCompat.requireViewById(itemView, ResourceIds.iv_other_status)
    private val waveformView: WaveformView = ViewCompat.requireViewById(itemView, ResourceIds.view_other_wave)
    var tvDuration: TextView = ViewCompat.requireViewById(itemView, ResourceIds.tv_other_left_seconds)
    private var lottieView: LottieAnimationView = ViewCompat.requireViewById(itemView, ResourceIds.lottieView)
    
    // 🔥 使用统一的 AudioPlayerManager
    private val audioPlayerManager = AudioPlayerManager.getInstance()

    /**
     * The !! makes a layout without cl_other_content fail with a NullPointerException whenever the
     * content view is requested.
     */
    override fun getContentView(): View = itemView.findViewById(ResourceIds.cl_other_content)!!

    override fun getRoleView(): TextView? = itemView.findViewById<TextView>(ResourceIds.tv_other_user_role)

    // 🔥 实现 AudioPlayerManager.PlaybackCallback 接口，接收音频播放事件
    private val audioCallback = object : AudioPlayerManager.PlaybackCallback {
        // There is one callback object per holder, so unregisterCallback receives the same
        // instance that play was given.
        override fun onProgressChanged(progress: Float, currentSeconds: Int) {
            // 更新进度
            waveformView.setProgress(progress)
            // During playback the text shows elapsed seconds instead of the full length set in
            // bindContent. For example, 5 seconds in, it shows 5 formatted.
            tvDuration.text = currentSeconds.formatDuration()
        }

        override fun onStateChanged(state: AudioPlayerManager.PlaybackState) {
            Timber.d("onStateChanged state:"+state)
            // 更新 播放状态相关ui
            lottieView.visibility = View.INVISIBLE
            // Every state first shows the button and hides the animation. Only LOADING swaps them
            // back, and states that fall to else keep the last icon.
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
     * This runs on every bind because holders are reused, so it clears a spinner that an earlier
     * LOADING state may have left. The pause icon appears only for the manager's current message
     * in the PLAYING state. Any other state, LOADING included, gets the play icon.
     */
    private fun setupInitialState(messageId: String) {
        lottieView.visibility = View.INVISIBLE
        ivStatus.visibility = View.VISIBLE
        // The id is the String hashCode widened with toLong, so a hash of -7 compares as -7L. It
        // matches what the click handler passes to play.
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
        // A missing soundElem or duration, or a value of 0 or less, hides the text. INVISIBLE
        // keeps its space, so the bubble does not shrink.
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
            Timber.d( "receive ivStatus click")
            // The handler captures this bind's message, and rebinding replaces the handler. A null
            // sourceUrl becomes an empty string.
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
