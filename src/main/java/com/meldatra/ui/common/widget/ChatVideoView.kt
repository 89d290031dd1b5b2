/*
 * Displays a video message as a thumbnail with a play icon and a duration label. initView chooses
 * the picture source from the snapshot, the video itself or nothing. It shows a known duration
 * directly, or starts an async lookup that fills the label later. The setter methods let callers
 * override the duration text, play icon and thumbnail after initView.
 */
package com.meldatra.ui.common.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.chat.util.isMigratedMessage
import com.bumptech.glide.Glide
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.core.utils.GlideUtil
import com.meldatra.core.utils.ImagePlaceholder
import com.meldatra.sdk.databinding.ViewChatVideoBinding
import com.meldatra.ui.chat.room.viewholder.content.video.formatVideoDuration
import com.meldatra.ui.chat.room.viewholder.content.video.loadVideoDurationAsync

/**
 * 视频消息展示组件
 * 包含缩略图、播放按钮和时长信息展示
 */
class ChatVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated with attachToRoot true, so the binding's root is a child of this FrameLayout.
     */
    private val binding = ViewChatVideoBinding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )

    /**
     * 初始化视频消息视图
     * @param message 视频消息实体
     */
    fun initView(message: ChatMessageEntity) {
        // A missing video element becomes an empty URL, which routes to the clear or hidden
        // branches below.
        val videoUrl = message.videoElem?.videoUrl ?: ""
        val previewUrl = message.videoElem?.snapshotUrl
        val isMigralted = message.isMigratedMessage

        // Source priority is a non-empty snapshot URL, then a frame taken from the video URL, then
        // no image.
        if (!previewUrl.isNullOrEmpty()) {
            GlideUtil.displayImage(
                context,
                previewUrl,
                binding.ivContent,
                localCache = isMigralted,
                placeholderType = ImagePlaceholder.GENERAL,
            )
        } else if(videoUrl.isNotEmpty()) {
            GlideUtil.loadVideoFrame(videoUrl, binding.ivContent, isMigralted)
        } else {
            // Clearing through Glide cancels any in-flight load so a recycled view cannot receive
            // an earlier message's image.
            Glide.with(context).clear(binding.ivContent)
            binding.ivContent.setImageDrawable(null)
        }

        val durationSeconds = message.videoElem?.duration
        if (durationSeconds != null && durationSeconds > 0) {
            // The stored duration is in seconds and the formatter is given milliseconds. For
            // example, 75 becomes 75000.
            val formattedDuration = formatVideoDuration(context, durationSeconds * 1000)
            binding.tvDuration.text = formattedDuration
            binding.tvDuration.visibility = VISIBLE
        } else {
            // 没有时长信息时，异步加载视频信息以获取时长
            if (videoUrl.isNotEmpty()) {
                // Hidden but still taking its space while the async load runs. With no URL and no
                // duration, it is hidden as well.
                binding.tvDuration.visibility = INVISIBLE
                // The label stays INVISIBLE here and is handed to the async loader to fill.
                loadVideoDurationAsync(videoUrl, binding.tvDuration, isMigralted)
            } else {
                binding.tvDuration.visibility = INVISIBLE
            }
        }
    }

    /**
     * 设置视频时长文本
     * @param text 时长文本
     */
    fun setDuration(text: String) {
        // Only the text changes. Visibility set by initView is left as it is.
        binding.tvDuration.text = text
    }

    /**
     * 设置播放按钮图标
     * @param drawable 播放按钮图标
     */
    fun setPlayIcon(drawable: Drawable) {
        binding.ivPlay.setImageDrawable(drawable)
    }

    /**
     * 设置视频缩略图
     * @param drawable 缩略图
     */
    fun setThumbnail(drawable: Drawable) {
        binding.ivContent.setImageDrawable(drawable)
    }

}
