/*
 * Microphone indicator made of a round colored background, an icon and a label, driven by one of
 * four MicStatus values. setStatus is the entry point for changes: it stores the value, repaints
 * through updateView, then notifies the single registered listener. The disabled states also
 * switch this view's isEnabled off. initView must give the icon background a GradientDrawable
 * before the first updateView, because updateView casts it to that type.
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
 * 麦克风状态视图组件
 * 显示麦克风开关状态
 * 支持四种状态：开启且可用、开启且不可用、关闭且可用、关闭且不可用
 */
class MicStatusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    // 麦克风状态
    enum class MicStatus {
        /**
         * Enabled and disabled states share the same icon and text per on/off value and differ
         * only in colors and the enabled flag.
         */
        MIC_ON_ENABLED,     // 开启且可用
        MIC_OFF_ENABLED,    // 关闭且可用
        MIC_ON_DISABLED,    // 开启且不可用
        MIC_OFF_DISABLED    // 关闭且不可用
    }

    /**
     * Assigned in initView during construction, so they are set before any public method can run.
     */
    private lateinit var micIconView: ImageView
    private lateinit var micIconBackground: View
    private lateinit var micTextView: TextView
    private lateinit var containerView: View

    // 当前状态
    private var currentStatus: MicStatus = MicStatus.MIC_ON_ENABLED
    
    // 状态变化监听器
    private var onStatusChangedListener: ((MicStatus) -> Unit)? = null
    
    /**
     * Runs after the property initializers above, so currentStatus already holds MIC_ON_ENABLED
     * when the first updateView paints it.
     */
    init {
        initView()
    }
    
    private fun initView() {
        // Inflates into this view; the four ids below must exist, or the !! lookups throw.
        LayoutInflater.from(context).inflate(Layout2.view_mic_status, this, true)
        
        micIconView = findViewById(ResourceIds.mic_icon)!!
        micIconBackground = findViewById(ResourceIds.mic_icon_background)!!
        micTextView = findViewById(ResourceIds.mic_text)!!
        containerView = findViewById(ResourceIds.mic_container)!!
        
        // 设置背景为圆形
        val background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
        }
        // updateView recolors this drawable in place through setColor, which is why it must be a
        // GradientDrawable.
        micIconBackground.background = background
        
        // 初始化状态
        updateView()
    }
    
    /**
     * 切换麦克风状态（仅在可用状态下）
     */
    private fun toggleMicStatus() {
        // Only the two enabled states swap. Routing through setStatus makes the listener fire;
        // disabled states stay as they are.
        when (currentStatus) {
            MicStatus.MIC_ON_ENABLED -> setStatus(MicStatus.MIC_OFF_ENABLED)
            MicStatus.MIC_OFF_ENABLED -> setStatus(MicStatus.MIC_ON_ENABLED)
            else -> {} // 不可用状态不切换
        }
    }
    
    /**
     * 更新视图
     */
    private fun updateView() {
        // Every branch sets the fill, icon, icon tint, label text and label color together, so no
        // stale value from the previous state remains.
        val background = micIconBackground.background as GradientDrawable
        
        when (currentStatus) {
            MicStatus.MIC_ON_ENABLED -> {
                background.setColor(ContextCompat.getColor(context, ColorIds.color_neutral_0))
                micIconView.setImageResource(DrawableResourceIds.ic_mic_on)
                micIconView.setColorFilter(ContextCompat.getColor(context, ColorIds.color_neutral_900))
                micTextView.text = context.getString(StringResources.mic_on)
                micTextView.setTextColor(ContextCompat.getColor(context, ColorIds.foreground_inverse))
                isEnabled = true
            }
            
            MicStatus.MIC_OFF_ENABLED -> {
                background.setColor(ContextCompat.getColor(context, ColorIds.color_neutral_900))
                micIconView.setImageResource(DrawableResourceIds.ic_mic_off)
                micIconView.setColorFilter(ContextCompat.getColor(context, ColorIds.color_neutral_0))
                micTextView.text = context.getString(StringResources.mic_off)
                micTextView.setTextColor(ContextCompat.getColor(context, ColorIds.foreground_inverse))
                isEnabled = true
            }
            
            MicStatus.MIC_ON_DISABLED -> {
                background.setColor(ContextCompat.getColor(context, ColorIds.color_neutral_400))
                micIconView.setImageResource(DrawableResourceIds.ic_mic_on)
                micIconView.setColorFilter(ContextCompat.getColor(context, ColorIds.color_neutral_600))
                micTextView.text = context.getString(StringResources.mic_on)
                micTextView.setTextColor(ContextCompat.getColor(context, ColorIds.foreground_disable))
                // Disabled states turn this view's enabled flag off, and the enabled branches turn
                // it back on.
                isEnabled = false
            }
            
            MicStatus.MIC_OFF_DISABLED -> {
                background.setColor(ContextCompat.getColor(context, ColorIds.color_neutral_400))
                micIconView.setImageResource(DrawableResourceIds.ic_mic_off)
                micIconView.setColorFilter(ContextCompat.getColor(context, ColorIds.color_neutral_600))
                micTextView.text = context.getString(StringResources.mic_off)
                micTextView.setTextColor(ContextCompat.getColor(context, ColorIds.foreground_disable))
                isEnabled = false
            }
        }
    }

    /**
     * 获取当前状态
     */
    fun getStatus(): MicStatus = currentStatus
    
    /**
     * 设置状态变化监听器
     */
    fun setOnStatusChangedListener(listener: (MicStatus) -> Unit) {
        // Replaces any earlier listener, since only one is held.
        this.onStatusChangedListener = listener
    }
    
    /**
     * 设置状态，状态变化时通知监听器
     */
    fun setStatus(status: MicStatus) {
        // Setting the same status is a no-op, with no repaint and no callback. The initial state
        // never reaches the listener. A new value is repainted before the listener receives it.
        if (currentStatus != status) {
            currentStatus = status
            updateView()
            onStatusChangedListener?.invoke(currentStatus)
        }
    }
}
