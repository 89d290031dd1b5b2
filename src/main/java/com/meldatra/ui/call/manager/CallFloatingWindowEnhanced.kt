/*
 * Shows a small overlay window above other apps during a call, with call status text and a
 * blinking dot, which the user can tap or drag and which slides to the nearer side edge when
 * released. show inflates the layout, adds it to the WindowManager and starts the fade-in and dot
 * blink; hide fades it out and removes the view and clears references only in the fade's end
 * callback. The showing flag gates updateStatusText and repeat calls to show. The touch handler
 * and the snap animation both mutate one shared LayoutParams instance, and every animator is kept
 * in a field so later calls can cancel it.
 */
package com.meldatra.ui.call.manager

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.meldatra.core.call.domain.model.CallConfig
import com.meldatra.core.call.domain.model.CallState
import com.meldatra.sdk.Layout2
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StringResources
import timber.log.Timber

/**
 * 增强版通话悬浮窗
 *
 * 功能：
 * - 支持拖拽移动
 * - 点击回调
 * - 磁吸效果（吸附边缘）
 * - 入场/出场动画
 *
 * @param context 用于加载布局和资源的 Context
 */
class CallFloatingWindowEnhanced(private val context: Context) {

    companion object {
        private const val FLOATING_SIZE_DP = 74
        private const val FLOATING_MARGIN_DP = 8
    }

    /**
     * Resolved on first use, so constructing this object does not touch the system service.
     */
    private val windowManager: WindowManager by lazy {
        context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }

    private var enabled = true
    private val FLOATING_SNAP_MARGIN = 50

    /**
     * Non-null from a successful inflate in show until the hide fade ends; statusText, iconView
     * and greenDot are found inside it and cleared together with it.
     */
    private var floatingView: View? = null
    private var statusText: TextView? = null
    private var iconView: ImageView? = null
    private var greenDot: View? = null
    /**
     * Becomes true only after addView succeeds and false only in the hide fade's end callback, so
     * it remains true throughout the fade-out.
     */
    private var showing = false
    private var clickListener: (() -> Unit)? = null

    // 拖拽状态
    private var dragStartX = 0
    /**
     * The window position and the raw screen touch point are recorded at ACTION_DOWN; each MOVE
     * adds the raw finger delta to that start position.
     */
    private var dragStartY = 0
    private var touchStartRawX = 0f
    private var touchStartRawY = 0f
    /**
     * Turns true once movement passes 10px on either axis and decides at ACTION_UP between firing
     * the click and snapping.
     */
    private var dragging = false

    // 磁吸动画
    private var magnetAnimator: ValueAnimator? = null

    // 入场/出场动画
    private var showAnimator: ValueAnimator? = null
    private var hideAnimator: ValueAnimator? = null

    fun reset() {
        // Cancelling a running fade fires its end callback, which removes the view and clears
        // showing before hide runs; otherwise hide starts a new fade.
        cancelAnimations()
        hide()
        clickListener = null
        greenDot = null
    }

    fun setClickListener(listener: () -> Unit) {
        clickListener = listener
    }

    /**
     * 显示悬浮窗（带入场动画）
     *
     * 已显示时不重复创建，仅刷新状态文案。
     */
    fun show(config: CallConfig, initialState: CallState) {
        // 正在显示时不重新 inflate/addView，只刷新状态文案
        if (showing) {
            Timber.d("Floating window already showing")
            // A fade-out is running: its listeners are removed before cancel so the end callback
            // cannot remove the view, then the entry animation and the dot blink, which hide
            // stopped, are restarted.
            if (hideAnimator?.isRunning == true) {
                hideAnimator?.removeAllListeners()
                hideAnimator?.cancel()
                hideAnimator = null
                animateShow()
                startDotBlink()
            }
            // A duration of 0 makes a Connected state show the in-call label rather than a timer.
            updateStatusText(initialState, 0)
            return
        }
        try {
            val inflater = LayoutInflater.from(context)
            // Inflated without a parent because the window manager supplies the layout params.
            floatingView = inflater.inflate(Layout2.layout_call_floating_window, null)

            statusText = floatingView?.findViewById(ResourceIds.tv_call_status)
            iconView = floatingView?.findViewById(ResourceIds.iv_call_icon)
            greenDot = floatingView?.findViewById(ResourceIds.view_green_dot)

            // 创建布局参数
            val params = createLayoutParams()

            // 设置触摸监听器（也包含点击处理）
            floatingView?.setOnTouchListener { view, event ->
                handleDrag(view, event, params)
            }

            // 刷新状态文案（未显示时内部直接返回）
            updateStatusText(initialState, 0)

            // 设置初始透明度，然后添加视图
            floatingView?.alpha = 0f
            // This call fails, for example, when overlay permission is missing; showing then stays
            // false and the exception is only logged.
            windowManager.addView(floatingView, params)
            showing = true

            // 入场动画
            animateShow()

            // 绿点呼吸闪烁，提供活跃感
            startDotBlink()

            Timber.d("Floating window shown with animation")
        } catch (e: Exception) {
            Timber.e(e, "Failed to show floating window")
        }
    }

    private var dotAnimator: ValueAnimator? = null

    /**
     * 启动绿点呼吸闪烁动画
     */
    private fun startDotBlink() {
        // The earlier blink is cancelled first so two animators never write the dot's alpha;
        // nothing starts if the layout has no dot view.
        dotAnimator?.cancel()
        val dot = greenDot ?: return
        // Alpha goes from 1 to 0.3 over 800 ms and back, repeating until hide, reset or the next
        // start cancels it.
        dotAnimator = ValueAnimator.ofFloat(1f, 0.3f).apply {
            duration = 800
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener { animation ->
                dot.alpha = animation.animatedValue as Float
            }
            start()
        }
    }

    /**
     * 更新悬浮窗状态文字（未显示时直接返回）
     *
     * @param state 通话状态
     * @param duration 通话时长（秒）
     */
    fun updateStatusText(state: CallState, duration: Long) {
        // Before the first addView and after the fade-out finishes this does nothing, so it can be
        // called on every tick.
        if (!showing) return
        val text = when (state) {
            is CallState.Outgoing -> context.getString(StringResources.dialing)
            is CallState.Connecting -> context.getString(StringResources.connecting)
            is CallState.Connected -> {
                // Example: 3725 seconds gives hours 1, minutes 2, seconds 5 and the text 01:02:05;
                // 125 seconds gives 02:05 with no hours field.
                if (duration > 0) {
                    val hours = duration / 3600
                    val minutes = (duration % 3600) / 60
                    val secs = duration % 60
                    if (hours > 0) {
                        String.format("%02d:%02d:%02d", hours, minutes, secs)
                    } else {
                        String.format("%02d:%02d", minutes, secs)
                    }
                } else {
                    context.getString(StringResources.in_call)
                }
            }
            else -> context.getString(StringResources.in_call)
        }
        statusText?.text = text
    }

    /**
     * 隐藏悬浮窗（带出场动画）
     */
    private fun hideWithAnimation(onEnd: () -> Unit) {
        hideAnimator?.cancel()

        val view = floatingView ?: return
        hideAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
            duration = 300
            interpolator = DecelerateInterpolator()
            addUpdateListener { animation ->
                val value = animation.animatedValue as Float
                view.alpha = value
                // Scale tracks alpha from 1 down to 0.5; at value 0.4 the scale is 0.7.
                view.scaleX = 0.5f + 0.5f * value
                view.scaleY = 0.5f + 0.5f * value
            }
            // onEnd runs on normal completion and also on cancel, since cancel reports the end to
            // listeners.
            addListener(AnimationEndListener(onEnd))
            start()
        }
    }

    /**
     * 入场动画
     */
    private fun animateShow() {
        showAnimator?.cancel()

        val view = floatingView ?: return
        // Alpha and scale are reset to the start values, so a fade-in that interrupts a fade-out
        // starts from transparent at half size.
        view.alpha = 0f
        view.scaleX = 0.5f
        view.scaleY = 0.5f

        // No end listener is attached; the view stays at alpha 1 and scale 1 after the last frame.
        showAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 300
            interpolator = DecelerateInterpolator()
            addUpdateListener { animation ->
                val value = animation.animatedValue as Float
                view.alpha = value
                view.scaleX = 0.5f + 0.5f * value
                view.scaleY = 0.5f + 0.5f * value
            }
            start()
        }
    }

    /**
     * 取消所有动画
     */
    private fun cancelAnimations() {
        showAnimator?.cancel()
        // Cancelling hideAnimator runs its end callback, so a running fade removes the view here;
        // the other animators just stop at their current values, and only dotAnimator is also
        // cleared.
        hideAnimator?.cancel()
        magnetAnimator?.cancel()
        dotAnimator?.cancel()
        dotAnimator = null
    }

    /**
     * 创建布局参数
     */
    private fun createLayoutParams(): WindowManager.LayoutParams {
        val size = dpToPx(FLOATING_SIZE_DP)
        val margin = dpToPx(16)

        return WindowManager.LayoutParams().apply {
            width = size
            height = size

            // TYPE_APPLICATION_OVERLAY is required from API 26; older releases use the deprecated
            // TYPE_PHONE.
            val overlayType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                @Suppress("DEPRECATION")
                WindowManager.LayoutParams.TYPE_PHONE
            }
            type = overlayType

            // NOT_FOCUSABLE leaves focus and key input to the app beneath, and LAYOUT_NO_LIMITS
            // lets the window be placed partly off-screen.
            flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            format = PixelFormat.TRANSLUCENT
            gravity = Gravity.TOP or Gravity.START

            // 初始位置：右上角
            val screenWidth = context.resources.displayMetrics.widthPixels
            // Example: a 1080px screen at density 3.0 gives size 222 and margin 48, so x = 1080 -
            // 222 - 48 = 810 and y = 300.
            x = screenWidth - size - margin
            y = dpToPx(100)
        }
    }

    private fun dpToPx(dp: Int): Int {
        // The result is truncated rather than rounded, e.g. 16dp at density 1.33 gives 21px.
        return (dp * context.resources.displayMetrics.density).toInt()
    }

    /**
     * 处理拖拽和点击
     * 区分拖拽 vs 点击：移动超过 10px 视为拖拽
     */
    private fun handleDrag(view: View, event: MotionEvent, params: WindowManager.LayoutParams): Boolean {
        // The params here are the instance created in show, so position changes persist between
        // gestures and snapToEdge sees them. Returning true on DOWN keeps the rest of the gesture
        // coming to this listener; actions other than DOWN, MOVE and UP return false.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // A new touch stops any running snap so it does not compete with the finger for
                // params.
                magnetAnimator?.cancel()
                dragStartX = params.x
                dragStartY = params.y
                touchStartRawX = event.rawX
                touchStartRawY = event.rawY
                dragging = false
                view.animate().scaleX(1.1f).scaleY(1.1f).setDuration(100).start()
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX - touchStartRawX
                val dy = event.rawY - touchStartRawY

                // The threshold is 10 raw pixels, not dp; once crossed, dragging stays true for
                // the rest of the gesture, so later jitter never counts as a tap.
                if (!dragging && (Math.abs(dx) > 10 || Math.abs(dy) > 10)) {
                    dragging = true
                }

                if (dragging) {
                    // Example: a window that started at x 810 with the finger moved 300px left is
                    // placed at x 510.
                    params.x = dragStartX + dx.toInt()
                    params.y = dragStartY + dy.toInt()
                    windowManager.updateViewLayout(view, params)
                }
                return true
            }
            MotionEvent.ACTION_UP -> {
                view.animate().scaleX(1f).scaleY(1f).setDuration(100).start()

                // A tap fires only when the finger never left the 10px box.
                if (!dragging) {
                    // 未拖动视为点击
                    clickListener?.invoke()
                } else {
                    // 拖拽结束，执行磁吸
                    snapToEdge(params)
                }
                return true
            }
        }
        return false
    }

    /**
     * 隐藏悬浮窗
     */
    fun hide() {
        // showing stays true until the fade ends, so show() during the fade stops it and restores
        // the view, and a second hide() cancels the fade, whose callback removes the view immediately.
        if (!showing) return

        // 停止绿点动画
        dotAnimator?.cancel()
        dotAnimator = null

        hideWithAnimation {
            try {
                floatingView?.let {
                    // If removeView throws, the exception is logged and the clearing below is
                    // skipped, so the fields stay set and showing stays true.
                    windowManager.removeView(it)
                }
                floatingView = null
                statusText = null
                iconView = null
                greenDot = null
                showing = false
                Timber.d("Floating window hidden with animation")
            } catch (e: Exception) {
                Timber.e(e, "Failed to hide floating window")
            }
        }
    }

    /**
     * 磁吸效果 - 吸附到最近的屏幕边缘
     */
    private fun snapToEdge(params: WindowManager.LayoutParams) {
        magnetAnimator?.cancel()

        val screenWidth = context.resources.displayMetrics.widthPixels
        val screenHeight = context.resources.displayMetrics.heightPixels
        val startX = params.x
        // The start coordinates are copied because the update listener rewrites params.x and
        // params.y on every frame.
        val startY = params.y

        val viewWidth = floatingView?.width ?: 0
        // Size comes from the laid-out view and falls back to 0 once the view is gone; the height
        // feeds the lower bound for Y.
        val viewHeight = floatingView?.height ?: 0
        // The window goes left when its left gap is smaller than its right gap, otherwise right,
        // inset by 8dp. Example: screen 1080, view 222, x 400 gives a left gap of 400 and a right
        // gap of 458, so it snaps left. Y keeps startY unless it is above the status bar plus
        // margin or below the screen height minus the navigation bar, view height and margin.
        val margin = dpToPx(FLOATING_MARGIN_DP)

        // 计算吸附目标位置
        val targetX = if (startX < screenWidth - startX - viewWidth) {
            // 左侧吸附
            margin
        } else {
            // 右侧吸附
            screenWidth - viewWidth - margin
        }

        // 确保 Y 坐标在有效范围内
        val targetY = startY.coerceIn(
            statusBarHeight() + margin,
            screenHeight - navigationBarHeight() - viewHeight - margin
        )

        // 磁吸动画
        magnetAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            // Both coordinates interpolate by the eased fraction; at fraction 0.5, moving from x
            // 400 to 24 places the window at 212.
            duration = 200
            interpolator = DecelerateInterpolator()
            addUpdateListener { animation ->
                val fraction = animation.animatedValue as Float
                params.x = (startX + (targetX - startX) * fraction).toInt()
                params.y = (startY + (targetY - startY) * fraction).toInt()
                // The layout update is skipped once the view has been removed.
                floatingView?.let { windowManager.updateViewLayout(it, params) }
            }
            start()
        }

        Timber.d("Magnet to ${if (targetX == margin) "左側" else "右側"}: target=($targetX, $targetY)")
    }

    private fun statusBarHeight(): Int {
        // Looks the platform dimen up by name and returns 0 when it is absent.
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) context.resources.getDimensionPixelSize(resourceId) else 0
    }

    private fun navigationBarHeight(): Int {
        // Reads the platform dimen whether or not a navigation bar is actually shown, and returns
        // 0 when the resource is absent.
        val resourceId = context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (resourceId > 0) context.resources.getDimensionPixelSize(resourceId) else 0
    }
}
