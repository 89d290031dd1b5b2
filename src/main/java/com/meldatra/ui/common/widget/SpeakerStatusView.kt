/*
 * Shows a two-state speaker indicator in which a circular background, a tinted icon and a label
 * are swapped together for on or off. currentStatus holds the state: initView paints it once
 * without notifying, and every later change passes through setStatus. setStatus redraws through
 * updateView and then calls the listener. updateView depends on initView having installed a
 * GradientDrawable as the circle's background.
 */
package com.meldatra.ui.common.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.meldatra.sdk.ColorIds
import com.meldatra.sdk.DrawableResourceIds
import com.meldatra.sdk.Layout2
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StringResources
import androidx.core.content.ContextCompat

/**
 * 音频输出状态View，显示免提状态并支持状态切换
 */
class SpeakerStatusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    // 视图组件
    private lateinit var speakerIconView: ImageView
    /**
     * Its background is replaced with an oval GradientDrawable in initView and recolored in place
     * by updateView.
     */
    private lateinit var speakerIconBackground: View
    private lateinit var speakerTextView: TextView
    
    // 状态管理
    /** 当前免提状态，默认为开启状态 */
    private var currentStatus = SpeakerStatus.SPEAKER_ON
    
    // 事件监听器
    private var onStatusChangedListener: ((SpeakerStatus) -> Unit)? = null
    
    /**
     * 扬声器状态枚举定义
     */
    enum class SpeakerStatus {
        /** 免提开启状态 */
        SPEAKER_ON,
        /** 免提关闭状态 */
        SPEAKER_OFF
    }
    
    init {
        initView()
    }
    
    private fun initView() {
        val view = LayoutInflater.from(context).inflate(Layout2.view_speaker_status, this, true)
        
        speakerIconView = view.findViewById(ResourceIds.speaker_icon)!!
        speakerIconBackground = view.findViewById(ResourceIds.speaker_icon_background)!!
        speakerTextView = view.findViewById(ResourceIds.speaker_text)!!
        
        // 初始化背景圆形
        val circleBackground = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(ContextCompat.getColor(context, ColorIds.color_neutral_0))
        }
        speakerIconBackground.background = circleBackground
        
        // Paints the default SPEAKER_ON state; the listener is not called here.
        updateView()
    }
    
    private fun toggleSpeakerStatus() {
        val newStatus = when (currentStatus) {
            SpeakerStatus.SPEAKER_ON -> SpeakerStatus.SPEAKER_OFF
            SpeakerStatus.SPEAKER_OFF -> SpeakerStatus.SPEAKER_ON
        }
        setStatus(newStatus)
    }
    
    private fun updateView() {
        // Throws ClassCastException if the background was replaced by something other than a
        // GradientDrawable after initView.
        val circleBackground = speakerIconBackground.background as GradientDrawable
        
        // The two branches invert colors: ON uses a neutral_0 circle with a neutral_900 icon tint,
        // and OFF uses the reverse, each with its own icon and label string.
        when (currentStatus) {
            SpeakerStatus.SPEAKER_ON -> {
                // 白色圆形背景 + 深色图标 - 免提开启
                circleBackground.setColor(ContextCompat.getColor(context, ColorIds.color_neutral_0))
                speakerIconView.setImageResource(DrawableResourceIds.ic_speaker_on)
                speakerIconView.setColorFilter(ContextCompat.getColor(context, ColorIds.color_neutral_900))
                speakerTextView.text = context.getString(StringResources.speaker_on)
            }
            SpeakerStatus.SPEAKER_OFF -> {
                // 深色圆形背景 + 白色图标 - 免提关闭
                circleBackground.setColor(ContextCompat.getColor(context, ColorIds.color_neutral_900))
                speakerIconView.setImageResource(DrawableResourceIds.ic_speaker_off)
                speakerIconView.setColorFilter(ContextCompat.getColor(context, ColorIds.color_neutral_0))
                speakerTextView.text = context.getString(StringResources.speaker_off)
            }
        }
    }
    
    /**
     * Holds one listener; a later call replaces it.
     */
    fun setOnStatusChangedListener(listener: (SpeakerStatus) -> Unit) {
        this.onStatusChangedListener = listener
    }
    
    fun getStatus(): SpeakerStatus = currentStatus
    
    /**
     * 设置免提状态
     * @param status 扬声器状态
     */
    fun setStatus(status: SpeakerStatus) {
        // Setting the current status again is a no-op, with no redraw and no callback. The
        // listener gets the new status only after the view shows it.
        if (currentStatus != status) {
            currentStatus = status
            updateView()
            onStatusChangedListener?.invoke(currentStatus)
        }
    }
}
