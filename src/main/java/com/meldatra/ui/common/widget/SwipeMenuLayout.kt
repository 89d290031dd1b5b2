package com.meldatra.ui.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.OverScroller
import kotlin.math.abs

/**
 * Horizontal swipe row. It holds either one content child, or a left menu, the content and a right
 * menu in that order. Menus sit outside the bounds and are revealed by scrolling the whole layout:
 * negative scrollX shows the left menu and positive scrollX shows the right one.
 */
class SwipeMenuLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    
    /**
     * The companion is shared by every instance, so currentOpenMenu tracks at most one open row
     * across all lists. Opening one row closes the one stored there.
     */
    companion object {
        // Menu states
        private const val STATE_CLOSED = 0
        private const val STATE_OPEN_LEFT = 1
        private const val STATE_OPEN_RIGHT = 2

        // Current open menu, for auto-closing when another is expanded
        private var currentOpenMenu: SwipeMenuLayout? = null
        
        /**
         * Close the currently open SwipeMenuLayout
         */
        fun closeCurrentMenu() {
            // Does nothing when no row is open.
            currentOpenMenu?.closeMenu()
        }
    }
    
    private val touchSlop: Int
    private val minFlingVelocity: Int
    private val scroller: OverScroller
    private var velocityTracker: VelocityTracker? = null

    // Child views
    private var contentView: View? = null
    private var leftMenuView: View? = null
    private var rightMenuView: View? = null

    // Left/Right menu widths
    private var leftMenuWidth = 0
    private var rightMenuWidth = 0

    // Swipe restrictions
    private var isSwipeEnabled = true

    // Gesture state
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var isDragging = false

    var state: Int = STATE_CLOSED
        private set

    // Swipe listener
    private var swipeListener: OnSwipeListener? = null
    interface OnSwipeListener {
        fun onSwipeStart()
        fun onSwipeEnd()
    }
    
    init {
        val configuration = ViewConfiguration.get(context)
        touchSlop = configuration.scaledTouchSlop
        minFlingVelocity = configuration.scaledMinimumFlingVelocity
        scroller = OverScroller(context)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Any other child count leaves every view null and both widths 0, so nothing is laid out
        // or swipeable.
        when (childCount) {
            1 -> contentView = getChildAt(0)
            3 -> {
                leftMenuView = getChildAt(0)
                contentView = getChildAt(1)
                rightMenuView = getChildAt(2)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // super.onMeasure must run first so the menu children carry measured widths.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        
        // Measure menu widths
        leftMenuView?.let { leftMenuWidth = it.measuredWidth }
        rightMenuView?.let { rightMenuWidth = it.measuredWidth }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Coordinates are local to this view. With width 400 and a 120px right menu, that menu
        // occupies 400..520 and is fully shown at scrollX 120.
        val rightEdge = right - left
        val height = bottom - top

        // Left menu layout offscreen
        leftMenuView?.layout(
            -leftMenuWidth,
            0,
            0,
            height
        )
        
        // Content layout
        contentView?.layout(
            0,
            0,
            rightEdge,
            height
        )
        
        // Right menu layout offscreen
        rightMenuView?.layout(
            rightEdge,
            0,
            rightEdge + rightMenuWidth,
            height
        )
    }
    
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!isSwipeEnabled) return false
        
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                lastX = ev.x
                isDragging = false
                
                // If another menu is open, intercept to close it
                if (currentOpenMenu != null && currentOpenMenu != this) {
                    // A down event while another row is open only closes that row. Returning true
                    // keeps this gesture away from the children.
                    currentOpenMenu?.closeMenu()
                    return true // Consume event, don't pass to child views
                }

                // If current menu is open, intercept click on content area to close menu
                if (state != STATE_CLOSED) {
                    // Check if touching menu area or content area
                    val isTouchMenuArea = isTouchInMenuArea(ev.x)
                    // ev.x is in the visible frame, so an open left menu covers 0..leftMenuWidth
                    // and an open right menu covers width-rightMenuWidth..width.
                    if (!isTouchMenuArea) {
                        // Touch content area will intercept, then close menu in onTouchEvent
                        return true
                    }
                    return false // Touching menu area, let menu handle click
                }

                // The tracker is created only for a closed row. The open-row branches above return
                // before reaching here.
                velocityTracker?.recycle()
                velocityTracker = VelocityTracker.obtain()
                velocityTracker?.addMovement(ev)
            }

            MotionEvent.ACTION_MOVE -> {
                val deltaX = ev.x - downX
                val deltaY = ev.y - downY

                // Check if horizontal drag is valid
                if (abs(deltaX) > touchSlop && abs(deltaX) > abs(deltaY)) {
                    isDragging = true
                    swipeListener?.onSwipeStart()

                    // Don't let parent view intercept following events
                    parent?.requestDisallowInterceptTouchEvent(true)
                    return true
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isDragging = false
                velocityTracker?.recycle()
                velocityTracker = null
            }
        }
        return false
    }
    
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isSwipeEnabled) {
            return super.onTouchEvent(event)
        }
        
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                downX = event.x
                downY = event.y
                velocityTracker?.recycle()
                velocityTracker = VelocityTracker.obtain()
                velocityTracker?.addMovement(event)

                // If menu is open, touch anywhere to close it
                if (state != STATE_CLOSED) {
                    return true // Consume event, don't pass to child views
                }

                return super.onTouchEvent(event)
            }
            
            MotionEvent.ACTION_MOVE -> {
                velocityTracker?.addMovement(event)
                val deltaX = event.x - lastX
                lastX = event.x
                
                // Start dragging here too, in case onInterceptTouchEvent did not intercept the event
                if (!isDragging) {
                    val totalDeltaX = event.x - downX
                    val totalDeltaY = event.y - downY
                    
                    if (abs(totalDeltaX) > touchSlop && abs(totalDeltaX) > abs(totalDeltaY)) {
                        isDragging = true
                        swipeListener?.onSwipeStart()
                        parent?.requestDisallowInterceptTouchEvent(true)
                    }
                }
                
                if (isDragging) {
                    // A rightward finger move (positive deltaX) lowers scrollX toward the left
                    // menu. toInt truncates each step's fraction, so tiny moves of under 1px
                    // scroll nothing.
                    var newScrollX = scrollX - deltaX.toInt()
                    
                    // limits scroll range
                    newScrollX = when {
                        // This clamps scrollX to [-leftMenuWidth, rightMenuWidth]. With a 150px
                        // left menu, scrollX -140 and deltaX 30, the result -170 becomes -150. A
                        // missing menu has width 0, so that side cannot open.
                        newScrollX < -leftMenuWidth -> -leftMenuWidth
                        newScrollX > rightMenuWidth -> rightMenuWidth
                        else -> newScrollX
                    }
                    
                    scrollTo(newScrollX, 0)
                    return true
                }
                return super.onTouchEvent(event)
            }
            
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                velocityTracker?.addMovement(event)
                
                if (isDragging) {
                    // Calculate velocity
                    velocityTracker?.computeCurrentVelocity(1000)
                    // With no tracker the velocity is 0, so only the scroll position decides.
                    val velocityX = velocityTracker?.xVelocity ?: 0f

                    // Determine final menu state
                    finishSwipe(velocityX)

                    isDragging = false
                    swipeListener?.onSwipeEnd()
                    parent?.requestDisallowInterceptTouchEvent(false)
                    
                    velocityTracker?.recycle()
                    velocityTracker = null
                    return true
                } else if (state != STATE_CLOSED) {
                    // If there's a tap event and menu is open, close menu
                    closeMenu()
                    velocityTracker?.recycle()
                    velocityTracker = null
                    return true
                }
                
                velocityTracker?.recycle()
                velocityTracker = null
                return super.onTouchEvent(event)
            }
        }
        return super.onTouchEvent(event)
    }

    private fun isTouchInMenuArea(touchX: Float): Boolean {
        return when (state) {
            STATE_OPEN_LEFT -> touchX < leftMenuWidth
            STATE_OPEN_RIGHT -> touchX > width - rightMenuWidth
            else -> false
        }
    }

    private fun finishSwipe(velocityX: Float) {
        val scrollX = scrollX

        // A fling is checked before position. A fling toward a side with no menu falls through to
        // the position rule. For example, with a 200px left menu, a slow release at scrollX -120
        // opens it (-120 < -100), while one at -80 closes.
        when {
            // Fast rightward swipe, open left menu
            velocityX > minFlingVelocity && leftMenuWidth > 0 -> openLeftMenu()
            // Fast leftward swipe, open right menu
            velocityX < -minFlingVelocity && rightMenuWidth > 0 -> openRightMenu()
            // Decide based on scroll position, left menu
            scrollX < -leftMenuWidth / 2 -> openLeftMenu()
            // Decide based on scroll position, right menu
            scrollX > rightMenuWidth / 2 -> openRightMenu()
            // Otherwise close menu
            else -> closeMenu()
        }
    }
    
    /**
     * This animates from the current scrollX over 250 ms. invalidate leads to a draw, which calls
     * computeScroll.
     */
    private fun smoothScrollTo(destX: Int) {
        scroller.startScroll(
            scrollX, 0,
            destX - scrollX, 0,
            250
        )
        invalidate()
    }
    
    override fun computeScroll() {
        // Each frame applies the scroller position and requests another frame until the scroll
        // finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.currX, scroller.currY)
            postInvalidate()
        }
    }
    
    /**
     * Open left menu
     */
    fun openLeftMenu() {
        // This does nothing when there is no left menu or before the first measure.
        if (leftMenuWidth <= 0) return
        
        // Close other open menus
        currentOpenMenu?.let {
            if (it != this) {
                it.closeMenu()
            }
        }
        
        currentOpenMenu = this
        smoothScrollTo(-leftMenuWidth)
        // state changes at once, while the animation is still running.
        state = STATE_OPEN_LEFT
    }

    /**
     * Open right menu
     */
    fun openRightMenu() {
        if (rightMenuWidth <= 0) return
        
        // Close other open menus
        currentOpenMenu?.let {
            if (it != this) {
                it.closeMenu()
            }
        }
        
        currentOpenMenu = this
        smoothScrollTo(rightMenuWidth)
        state = STATE_OPEN_RIGHT
    }

    /**
     * Close menu with animation
     */
    fun closeMenu() {
        // Returns early only when the row is both closed and at rest. A partly dragged closed row
        // still animates back.
        if (state == STATE_CLOSED && scrollX == 0) return
        
        smoothScrollTo(0)
        state = STATE_CLOSED
        
        // Only clear the shared slot if it holds this row, so another row's open state survives.
        if (currentOpenMenu == this) {
            currentOpenMenu = null
        }
    }
    
    /**
     * Close menu immediately, no animation
     */
    fun closeMenuImmediately() {
        scrollTo(0, 0)
        state = STATE_CLOSED
        
        if (currentOpenMenu == this) {
            currentOpenMenu = null
        }
    }
    
    /**
     * Set callback for swipe events
     */
    fun setOnSwipeListener(listener: OnSwipeListener) {
        this.swipeListener = listener
    }
    
    /**
     * Enable/disable swipe functionality
     */
    fun setSwipeEnabled(enabled: Boolean) {
        isSwipeEnabled = enabled
    }
    
    /**
     * Whether the menu is open
     */
    fun isMenuOpen(): Boolean = state != STATE_CLOSED
}
