/*
 * Drives the chat room's bottom area: a rail view whose height reserves space below the input, the
 * emoji, function and optional quick-reply panels that slide over it, and the soft keyboard.
 * switchMode is the entry point for mode changes. It sets the single current mode, notifies the
 * callback, resizes the rail through animateRailHeight and slides panels through
 * updatePanelVisibility. Keyboard movement arrives through the insets animation callback installed
 * by setupImeInsets and through onImeHeightChanged, which keep the rail matched to the keyboard
 * while the mode is IME. Upward rail growth is reported to the callback as deltas, and posted work
 * checks the released flag before touching the callback.
 */
package com.meldatra.ui.chat.room.manager

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.res.Resources
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import timber.log.Timber

/**
 * Manages bottom panel transitions (IME, EMOJI, FUNCTION, QUICK_REPLY) and animations.
 *
 * This class encapsulates the state machine for bottom panel visibility and handles
 * smooth transitions between different modes with height animations.
 *
 * Usage:
 * 1. Create instance with required UI components
 * 2. Call [switchMode] to change panel mode with animations
 * 3. Call [onImeHeightChanged] when IME height changes
 * 4. Call [collapseBottomRail] to close bottom panel
 */
class BottomPanelManager(
    private val rootView: View,
    private val bottomRail: FrameLayout,
    private val editText: View,
    private val emojiPanel: ConstraintLayout,
    private val functionPanel: ConstraintLayout,
    private val resources: Resources,
    /** Callback for mode changes */
    private val callback: PanelCallback,
    private val quickReplyPanel: View? = null
) {
    /**
     * Interface for panel state change notifications.
     */
    interface PanelCallback {
        /**
         * Called when bottom panel mode changes.
         * @param mode New panel mode
         */
        fun onModeChanged(mode: Mode)

        /**
         * Called when panel is opened/closed (for layout).
         * @param isOpened true if opened, false if closed
         */
        fun onPanelStateChanged(isOpened: Boolean)

        /**
         * Called when height changes (padding adjustment needed).
         * @param deltaHeight Height change (positive = increase, negative = decrease)
         */
        fun onHeightChanged(deltaHeight: Int)

        /**
         * Get saved panel height.
         * @return Saved height or null if not available
         */
        fun getSavedFunctionHeight(): Int? = null
        /**
         * Unlike getSavedFunctionHeight this has no default body, so every implementation must
         * supply it; a null result makes callers fall back to getDefaultPanelHeight(400).
         */
        fun getSavedQuickReplyHeight(): Int?

        /**
         * Get default panel height.
         * @param defaultDp Default height in dp
         * @return Height in pixels
         */
        fun getDefaultPanelHeight(defaultDp: Int): Int
    }

    /**
     * Panel display modes.
     */
    enum class Mode {
        /** No panel visible */
        NONE,
        /** IME (keyboard) visible */
        IME,
        /** Emoji panel visible */
        EMOJI,
        /** Function panel visible */
        FUNCTION,
        /** Quick reply panel visible */
        QUICK_REPLY
    }

    // Current mode
    var mode: Mode = Mode.NONE
        /**
         * Written only inside this class, and each place that changes it in the code shown also
         * calls onModeChanged.
         */
        private set

    // Height tracking
    var lastImeHeight: Int = 0
        /**
         * Last positive keyboard height seen in any mode; it survives keyboard hides so it can
         * size the emoji panel and restore the rail when an insets animation never reports the
         * keyboard.
         */
        private set
    /**
     * Keyboard height tracked while in IME mode, used as the baseline for onProgress deltas;
     * cleared whenever the rail collapses out of IME mode.
     */
    private var currentImeHeight: Int = 0
    /**
     * Height last applied to the rail, used by the animator's update listener to turn each frame
     * into a step delta; read from layout params here, so bottomRail must already have layout
     * params when the manager is built.
     */
    private var railHeight: Int = bottomRail.layoutParams.height

    // Animation
    private var heightAnimator: ValueAnimator? = null
    /**
     * Each slide animator is cancelled and cleared before a new slide starts, so two animations
     * never drive the same translationY.
     */
    private var emojiAnimator: ObjectAnimator? = null
    private var functionAnimator: ObjectAnimator? = null
    private var quickReplyAnimator: ObjectAnimator? = null
    /**
     * Posted emoji show task, kept so a later updatePanelVisibility call can remove it before it
     * runs.
     */
    private var pendingEmojiShow: Runnable? = null

    // IME tracking
    private var imeAnimating = false
    /**
     * Whether the keyboard had a nonzero inset when the current insets animation was prepared.
     */
    private var imeWasVisible = false
    private var lastInputTime: Long = 0
    /**
     * Time a delayed keyboard hide was scheduled, 0 when none; a keyboard showing within
     * PRE_EDIT_PROTECT_MS of it is treated as a request to collapse rather than reopen.
     */
    private var lastImeHideTime: Long = 0
    /**
     * Task posted on rootView that confirms a keyboard hide after IME_HIDE_DELAY; removed when the
     * keyboard reappears, the mode is switched, the rail collapses or the manager is released.
     */
    private var pendingHideTask: Runnable? = null
    /**
     * imeSeen and progressCount record, per insets animation, whether any IME-mode frame had a
     * keyboard and how many IME-mode frames ran; onEnd uses both to decide whether to restore
     * lastImeHeight.
     */
    private var imeSeen = false
    private var progressCount = 0
    private var pendingImeRestoreAfterAnimationEnd = false

    // Lifecycle
    private var released = false

    companion object {
        /**
         * Durations in milliseconds for the rail, emoji slide, function and quick-reply slides,
         * the wait before confirming a keyboard hide, and the window in which a returning keyboard
         * is collapsed again.
         */
        private const val HEIGHT_ANIM_DURATION = 120L
        private const val PANEL_ANIM_DURATION = 250L
        private const val FUNCTION_ANIM_DURATION = 200L
        private const val IME_HIDE_DELAY = 150L
        private const val PRE_EDIT_PROTECT_MS = 1000L
    }

    /**
     * Release resources and cancel pending tasks.
     */
    fun release() {
        // Set first so callbacks already posted to rootView find it and return without touching
        // the callback.
        released = true
        pendingHideTask?.let { rootView.removeCallbacks(it) }
        pendingHideTask = null

        // Cancelling fires each animator's end listener, so a panel that was mid-hide still ends
        // GONE with its translation reset.
        heightAnimator?.cancel()
        emojiAnimator?.cancel()
        functionAnimator?.cancel()
        quickReplyAnimator?.cancel()
        heightAnimator = null
        emojiAnimator = null
        functionAnimator = null
        quickReplyAnimator = null
    }

    /**
     * Reset all panels to hidden state.
     *
     * @param animate If true, animate the hiding
     */
    fun resetPanels(animate: Boolean = false) {
        // A cancelled hide animator runs its end listener and leaves its panel GONE; a cancelled
        // show animator leaves its panel visible, possibly part-way translated.
        emojiAnimator?.cancel()
        functionAnimator?.cancel()
        quickReplyAnimator?.cancel()
        emojiAnimator = null
        functionAnimator = null
        quickReplyAnimator = null

        // Mode and calculator are reset and reported before any view changes, so the callback sees
        // NONE while panels are still sliding out.
        mode = Mode.NONE
        heightCalculator.reset()
        callback.onModeChanged(mode)

        // With animation, each visible panel slides down by its measured height, or the matching
        // fallback size, so it leaves the rail fully; a hidden panel gets a null target.
        if (animate) {
            val emojiTarget = if (emojiPanel.visibility == View.VISIBLE) {
                emojiPanel.height.takeIf { it > 0 }
                    ?: lastImeHeight.takeIf { it > 0 }
                    ?: callback.getDefaultPanelHeight(280)
            } else {
                null
            }
            val functionTarget = if (functionPanel.visibility == View.VISIBLE) {
                functionPanel.height.takeIf { it > 0 }
                    ?: callback.getSavedFunctionHeight()
                    ?: callback.getDefaultPanelHeight(200)
            } else {
                null
            }
            // Null when there is no quick-reply panel or it is not showing.
            val quickReplyTarget = quickReplyPanel?.takeIf { it.visibility == View.VISIBLE }?.run {
                height.takeIf { it > 0 }
                    ?: callback.getSavedQuickReplyHeight()
                    ?: callback.getDefaultPanelHeight(400)
            }
            updatePanelVisibility(
                showEmoji = false,
                showFunction = false,
                emojiTargetHeight = emojiTarget,
                functionTargetHeight = functionTarget,
                showQuickReply = false,
                quickReplyTargetHeight = quickReplyTarget
            )
        } else {
            // Visible panels still slide out through updatePanelVisibility's hide animations here;
            // only the rail change below becomes immediate.
            updatePanelVisibility(showEmoji = false, showFunction = false)
        }
        // Dropping to 0 reports no delta in either path, because animateRailHeight only reports
        // growth.
        animateRailHeight(0, animate)
    }

    /**
     * Notify the callback about panel opening after layout.
     */
    fun postNotifyPanelOpened() {
        // Posted so the callback runs after the layout pass requested by the preceding rail height
        // change.
        rootView.post {
            if (!released) {
                callback.onPanelStateChanged(true)
            }
        }
    }

    /**
     * Collapse bottom rail and hide IME.
     */
    fun collapseBottomRail() {
        // In IME mode this returns without doing anything; that mode is left through
        // collapseImeRail or the insets callbacks, which set NONE before calling here.
        if (released) return

        val currentHeight = bottomRail.layoutParams?.height ?: 0
        if (mode == Mode.IME) return

        // If there's an active height animation, wait for it to complete
        val animator = heightAnimator
        // While a rail animation is running with some height, only focus and keyboard are dropped,
        // once it ends; mode and rail stay as they are.
        if (animator != null && animator.isStarted && currentHeight > 0) {
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Animation done, now clear focus and hide IME
                    editText.clearFocus()
                    // The window is reached through an Activity context; with any other context
                    // the keyboard is not hidden.
                    val activity = rootView.context as? android.app.Activity ?: return
                    WindowInsetsControllerCompat(activity.window, editText)
                        .hide(WindowInsetsCompat.Type.ime())
                    animator.removeListener(this)
                }
            })
            return
        }
        // With no panel open there is no rail state to reset; only focus and keyboard are cleared.
        if (mode == Mode.NONE) {
            editText.clearFocus()
            val activity = rootView.context as? android.app.Activity ?: return
            WindowInsetsControllerCompat(activity.window, editText)
                .hide(WindowInsetsCompat.Type.ime())
            return
        }

        // Panel modes: cancel a scheduled hide and any rail animation, then drop the rail to 0 at
        // once without reporting a delta. Panel visibility is not changed here.
        pendingHideTask?.let { rootView.removeCallbacks(it) }
        pendingHideTask = null
        // Cancel runs the animator's end listener, which writes its old target into railHeight;
        // the assignment below then sets it to 0.
        heightAnimator?.cancel()

        bottomRail.layoutParams.height = 0
        bottomRail.requestLayout()
        railHeight = 0

        // Clearing the keyboard height with the mode makes later onProgress frames start from
        // zero.
        mode = Mode.NONE
        currentImeHeight = 0
        callback.onModeChanged(mode)
        editText.clearFocus()
        val activity = rootView.context as? android.app.Activity ?: return
        WindowInsetsControllerCompat(activity.window, editText)
            .hide(WindowInsetsCompat.Type.ime())
    }

    /**
     * Leaves IME mode by dropping the rail instantly and reporting NONE, then calls
     * collapseBottomRail, which with mode NONE clears focus and hides the keyboard.
     */
    private fun collapseImeRail() {
        if (released) return
        if (mode == Mode.IME) {
            animateRailHeight(0, false)
            currentImeHeight = 0
            mode = Mode.NONE
            callback.onModeChanged(mode)
        }
        collapseBottomRail()
    }

    /**
     * Hides the quick-reply panel immediately without a slide; returns at once when no quick-reply
     * panel was given.
     */
    fun hideQuickReplyPanel() {
        val panel = quickReplyPanel ?: return
        quickReplyAnimator?.cancel()
        quickReplyAnimator = null
        panel.visibility = View.GONE
        panel.translationY = 0f
    }

    /**
     * Called when IME height changes.
     *
     * @param imeHeight Current IME height
     */
    fun onImeHeightChanged(imeHeight: Int) {
        if (released) return

        // Rail height before any change, used below to decide whether the rail must grow.
        val currentRailHeight = bottomRail.layoutParams?.height ?: 0

        if (imeHeight > 0) {
            // Every positive height refreshes lastImeHeight, in any mode, so a later emoji panel
            // opens at keyboard height.
            lastImeHeight = imeHeight
            lastInputTime = System.currentTimeMillis()
            // A keyboard coming back cancels a scheduled hide and clears its timestamp, so the
            // collapse checks below do not fire for that return.
            if (pendingHideTask != null) {
                rootView.removeCallbacks(pendingHideTask!!)
                pendingHideTask = null
                lastImeHideTime = 0
            }
            pendingImeRestoreAfterAnimationEnd = false

            // In this branch lastImeHideTime can only still be set when a hide task already ran,
            // found the keyboard present and left the mode as IME.
            if (mode == Mode.IME) {
                // IME came back within a short time after the last hide: collapse instead
                if (lastImeHideTime > 0 && System.currentTimeMillis() - lastImeHideTime < PRE_EDIT_PROTECT_MS) {
                    if (pendingHideTask != null) {
                        rootView.removeCallbacks(pendingHideTask!!)
                        pendingHideTask = null
                    }
                    lastImeHideTime = 0
                    // Posted so the collapse runs after the current height notification has
                    // returned.
                    rootView.post {
                        collapseImeRail()
                    }
                    return
                }

                // The rail only grows to the keyboard here, animated during an insets animation
                // and set at once otherwise. Example: rail 600 and keyboard 850 give rail 850.
                if (currentRailHeight < imeHeight) {
                    animateRailHeight(imeHeight, imeAnimating)
                } else if (!imeAnimating) {
                    // consumePendingBelow gets the rail and keyboard heights; a non-null result
                    // becomes an animated rail target.
                    heightCalculator.consumePendingBelow(currentRailHeight, imeHeight)
                        ?.let { animateRailHeight(it, true) }
                }
            } else if (mode == Mode.NONE) {
                // After a hide task collapsed to NONE, a keyboard returning within
                // PRE_EDIT_PROTECT_MS is hidden again. Example: hide scheduled at 0 ms, task
                // collapses at 150 ms, keyboard reports at 600 ms; 600 < 1000 so
                // collapseBottomRail runs, while a report at 1200 ms is left open.
                if (lastImeHideTime > 0 && System.currentTimeMillis() - lastImeHideTime < PRE_EDIT_PROTECT_MS) {
                    lastImeHideTime = 0
                    rootView.post {
                        collapseBottomRail()
                    }
                }
            }
        } else {
            // IME hidden
            if (mode == Mode.IME && !imeAnimating && currentRailHeight > 0) {
                // A zero height schedules a hide only in IME mode, outside an insets animation,
                // with an open rail; any earlier scheduled hide is replaced.
                if (pendingHideTask != null) {
                    rootView.removeCallbacks(pendingHideTask!!)
                }
                lastImeHideTime = System.currentTimeMillis()
                // The task rechecks the live root insets after IME_HIDE_DELAY, so a zero that
                // recovers within that time leaves rail and mode untouched.
                pendingHideTask = Runnable {
                    if (released) return@Runnable

                    val rootInsets = ViewCompat.getRootWindowInsets(rootView)
                    // This local shadows the field of the same name; the field is written below
                    // through the qualified this.
                    val currentImeHeight = rootInsets?.getInsets(WindowInsetsCompat.Type.ime())?.bottom ?: 0

                    if (currentImeHeight == 0) {
                        editText.clearFocus()
                        val activity = rootView.context as? android.app.Activity
                        if (activity != null) {
                            WindowInsetsControllerCompat(activity.window, editText)
                                .hide(WindowInsetsCompat.Type.ime())
                        }
                        pendingHideTask = null
                        animateRailHeight(0, true)
                        // Updates the field, not the local read above.
                        this@BottomPanelManager.currentImeHeight = 0
                        mode = Mode.NONE
                        callback.onModeChanged(mode)
                    } else {
                        pendingHideTask = null
                    }
                }
                rootView.postDelayed(pendingHideTask!!, IME_HIDE_DELAY)
            }
        }
    }

    /**
     * Animate bottom rail height change.
     *
     * @param targetHeight Target height in pixels
     * @param animate Whether to animate
     */
    fun animateRailHeight(targetHeight: Int, animate: Boolean) {
        // Starts from the on-screen layout height, not railHeight, so a half-finished animation
        // continues from where the rail is.
        val start = bottomRail.layoutParams.height
        // Equal heights return before cancelling, so a running animation toward another target
        // keeps running.
        if (start == targetHeight) {
            // No change needed
            return
        }
        // Cancelling fires the old animator's end listener, which writes its target into
        // railHeight; resetting railHeight to start afterwards makes the new animation's first
        // step delta measure from the on-screen height.
        heightAnimator?.cancel()
        railHeight = start
        val delta = targetHeight - start
        // Instant path: one layout change, and only growth is reported, posted after layout.
        // Example: 0 to 800 posts onHeightChanged(800); 800 to 0 posts nothing.
        if (!animate) {
            bottomRail.layoutParams.height = targetHeight
            bottomRail.requestLayout()
            // Post inside the delta > 0 block to avoid notifying when height doesn't change or decreases
            if (delta > 0) {
                rootView.post {
                    if (!released) {
                        callback.onHeightChanged(delta)
                    }
                }
            }
            railHeight = targetHeight
            return
        }
        val anim = ValueAnimator.ofInt(start, targetHeight).apply {
            duration = HEIGHT_ANIM_DURATION
            addUpdateListener { va ->
                val value = va.animatedValue as Int
                // Each frame reports only its upward step. Example: 0 to 800 with frames at 300
                // and 800 reports 300 then 500, totalling 800; a shrinking animation reports
                // nothing.
                val stepDelta = value - railHeight
                bottomRail.layoutParams.height = value
                bottomRail.requestLayout()
                if (stepDelta > 0) {
                    callback.onHeightChanged(stepDelta)
                }
                railHeight = value
            }
            // Also runs on cancel, leaving railHeight at this animation's target.
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    railHeight = targetHeight
                }
            })
        }
        // Stored after starting so the next animateRailHeight or collapse can cancel it.
        anim.start()
        heightAnimator = anim
    }

    // Height calculator
    private val heightCalculator = PendingSlotManager()

    /**
     * Setup IME WindowInsetsAnimationCallback.
     *
     * Call this once after creating the manager.
     */
    fun setupImeInsets() {
        // Installed on rootView; CONTINUE_ON_SUBTREE lets child views also receive the insets
        // animation. A view holds one such callback, so a second call replaces the first.
        ViewCompat.setWindowInsetsAnimationCallback(
            rootView,
            object : WindowInsetsAnimationCompat.Callback(WindowInsetsAnimationCompat.Callback.DISPATCH_MODE_CONTINUE_ON_SUBTREE) {
                // Resets the per-animation trackers and snapshots whether the keyboard is showing
                // before the animation runs.
                override fun onPrepare(animation: WindowInsetsAnimationCompat) {
                    Timber.d("setupImeInsets onPrepare: lastImeHeight=$lastImeHeight, bottomMode=$mode")
                    imeAnimating = true
                    imeSeen = false
                    progressCount = 0
                    pendingImeRestoreAfterAnimationEnd = false
                    val rootInsets = ViewCompat.getRootWindowInsets(rootView)
                    // -1 when root insets are unavailable, which counts as not visible.
                    val imeVisible = rootInsets?.getInsets(WindowInsetsCompat.Type.ime())?.bottom ?: -1
                    if (mode == Mode.IME) {
                        // Only in IME mode is the starting keyboard height taken as the baseline
                        // for onProgress deltas.
                        currentImeHeight = rootInsets?.getInsets(WindowInsetsCompat.Type.ime())?.bottom ?: 0
                    }
                    imeWasVisible = imeVisible > 0
                    super.onPrepare(animation)
                }

                override fun onProgress(
                    insets: WindowInsetsCompat,
                    runningAnimations: MutableList<WindowInsetsAnimationCompat>
                ): WindowInsetsCompat {
                    // Frames are ignored outside IME mode; panel modes size the rail themselves.
                    if (mode == Mode.IME) {
                        val imeHeight = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
                        progressCount++
                        if (imeHeight > 0) {
                            imeSeen = true
                        }
                        val currentRailHeight = bottomRail.layoutParams?.height ?: 0
                        Timber.d("setupImeInsets onProgress: imeHeight=$imeHeight, railHeight=$currentRailHeight")
                        if (imeHeight > 0) {
                            // A shrinking keyboard pulls the rail down with it; a growing or equal
                            // one never lowers the rail. Example: tracked 900 and frame 600 give
                            // rail 600; tracked 600, frame 700 and rail 900 keep rail 900.
                            val railTarget = if (imeHeight < currentImeHeight) imeHeight else maxOf(imeHeight, currentRailHeight)
                            // Set instantly on each frame; the insets animation itself supplies
                            // the motion.
                            animateRailHeight(railTarget, false)

                            if (currentImeHeight != imeHeight) {
                                val deltaHeight = imeHeight - currentImeHeight
                                // When the rail grew, animateRailHeight already posted the delta;
                                // when it did not, the keyboard growth is reported here. In the
                                // 600 to 700 example with rail 900, onHeightChanged(100) is sent.
                                if (deltaHeight > 0 && railTarget <= currentRailHeight) {
                                    callback.onHeightChanged(deltaHeight)
                                }
                                currentImeHeight = imeHeight
                            }
                        } else if (imeHeight == 0 && currentImeHeight > 0) {
                            // Keyboard fully gone mid-animation: the rail drops at once and the
                            // shrink is reported as a negative delta, which animateRailHeight
                            // never sends itself.
                            animateRailHeight(0, false)
                            callback.onHeightChanged(-currentImeHeight)
                            currentImeHeight = 0
                        }
                    }
                    // Insets are passed on unchanged, so child views still see the keyboard inset.
                    return insets
                }

                override fun onEnd(animation: WindowInsetsAnimationCompat) {
                    super.onEnd(animation)
                    // Cleared first so height notifications arriving from here on follow the
                    // non-animating rules in onImeHeightChanged.
                    imeAnimating = false
                    if (mode == Mode.IME) {
                        val rootInsets = ViewCompat.getRootWindowInsets(rootView)
                        val imeHeight = rootInsets?.getInsets(WindowInsetsCompat.Type.ime())?.bottom ?: 0
                        // Keeps the largest height seen. Example: last frame 850 and final inset 0
                        // leave currentImeHeight at 850, which sends control into the branch
                        // below.
                        currentImeHeight = maxOf(imeHeight, currentImeHeight)
                        if (currentImeHeight > 0) {
                            val currentRailHeight = bottomRail.layoutParams?.height ?: 0
                            // consumePendingBelow gets rail and keyboard heights; a non-null
                            // result becomes an animated rail target.
                            heightCalculator.consumePendingBelow(currentRailHeight, currentImeHeight)
                                ?.let { animateRailHeight(it, true) }
                            callback.onPanelStateChanged(true)

                            pendingImeRestoreAfterAnimationEnd = false

                            // If IME disappeared during animation, collapse rail
                            if (imeHeight == 0 && currentImeHeight > 0 && imeWasVisible) {
                                // Posted so the collapse runs after this insets callback has
                                // returned.
                                rootView.post {
                                    collapseImeRail()
                                }
                            }
                        } else
                        // Restore the last IME height if the IME never showed during this animation
                        if (!imeWasVisible && !imeSeen && progressCount > 0 && lastImeHeight > 0) {
                            // Restore needs all of: keyboard hidden at prepare, no IME-mode frame
                            // with a keyboard, at least one IME-mode frame, and a known
                            // lastImeHeight; the rail then animates to that height and the mode
                            // stays IME.
                            pendingImeRestoreAfterAnimationEnd = true
                            currentImeHeight = lastImeHeight
                            animateRailHeight(currentImeHeight, true)
                            callback.onPanelStateChanged(true)
                        } else {
                            // Otherwise IME mode is left: rail drops at once without a delta and
                            // the mode becomes NONE.
                            pendingImeRestoreAfterAnimationEnd = false
                            animateRailHeight(0, false)
                            mode = Mode.NONE
                            callback.onModeChanged(mode)

                            // Keyboard was visible before the animation: collapse the rail
                            if (imeWasVisible) {
                                rootView.post {
                                    collapseBottomRail()
                                }
                            }
                        }
                    } else {
                        // Outside IME mode the tracked height is cleared so the next IME session
                        // starts from 0.
                        currentImeHeight = 0
                    }
                }
            }
        )
    }

    /**
     * Update panel visibility with optional animation.
     *
     * @param showEmoji Show emoji panel
     * @param showFunction Show function panel
     * @param emojiTargetHeight Target height for emoji panel
     * @param functionTargetHeight Target height for function panel
     */
    fun updatePanelVisibility(
        showEmoji: Boolean,
        showFunction: Boolean,
        emojiTargetHeight: Int? = null,
        functionTargetHeight: Int? = null,
        showQuickReply: Boolean = false,
        quickReplyTargetHeight: Int? = null
    ) {
        // Removes an emoji show that was posted but has not run, so it cannot appear after this
        // call.
        pendingEmojiShow?.let { emojiPanel.removeCallbacks(it) }
        pendingEmojiShow = null
        // Cancelling a hide animator runs its end listener, leaving that panel GONE with
        // translation 0; cancelling a show animator leaves the panel visible wherever it stopped.
        emojiAnimator?.cancel()
        functionAnimator?.cancel()
        quickReplyAnimator?.cancel()
        emojiAnimator = null
        functionAnimator = null
        quickReplyAnimator = null

        // Quick reply is handled first; that call returns at once when no quick-reply panel
        // exists.
        updateQuickReplyPanel(showQuickReply, quickReplyTargetHeight)

        // Show: the panel is placed one target height below its resting place, made visible, then
        // slid to 0, in a posted task so it follows the rail's layout change. Size order: explicit
        // target, measured height, last keyboard height, then 280 dp.
        if (showEmoji && emojiPanel.visibility != View.VISIBLE) {
            val targetHeight = emojiTargetHeight
                ?: emojiPanel.height.takeIf { it > 0 }
                ?: lastImeHeight.takeIf { it > 0 }
                ?: callback.getDefaultPanelHeight(280)

            val showTask = Runnable {
                pendingEmojiShow = null
                emojiPanel.translationY = targetHeight.toFloat()
                emojiPanel.visibility = View.VISIBLE
                emojiAnimator = ObjectAnimator.ofFloat(
                    emojiPanel,
                    "translationY",
                    targetHeight.toFloat(),
                    0f
                ).apply {
                    duration = PANEL_ANIM_DURATION
                    interpolator = DecelerateInterpolator()
                    start()
                }
            }
            pendingEmojiShow = showTask
            emojiPanel.post(showTask)
        } else if (!showEmoji && emojiPanel.visibility == View.VISIBLE) {
            // Hide: slides down by the same size chain and only at the end becomes GONE with
            // translation reset, so a later show starts from translation 0.
            val targetHeight = emojiTargetHeight
                ?: emojiPanel.height.takeIf { it > 0 }
                ?: lastImeHeight.takeIf { it > 0 }
                ?: callback.getDefaultPanelHeight(280)

            emojiAnimator = ObjectAnimator.ofFloat(
                emojiPanel,
                "translationY",
                0f,
                targetHeight.toFloat()
            ).apply {
                duration = PANEL_ANIM_DURATION
                interpolator = DecelerateInterpolator()
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        emojiPanel.visibility = View.GONE
                        emojiPanel.translationY = 0f
                        emojiAnimator = null
                    }
                })
                start()
            }
        } else {
            // Already in the requested state: a hidden panel has leftover translation cleared and
            // a showing panel is left alone.
            if (!showEmoji) {
                emojiPanel.translationY = 0f
            }
        }

        // Same show pattern as emoji, sized by explicit target, measured height, saved function
        // height, then 200 dp.
        if (showFunction && functionPanel.visibility != View.VISIBLE) {
            val targetHeight = functionTargetHeight
                ?: functionPanel.height.takeIf { it > 0 }
                ?: callback.getSavedFunctionHeight()
                ?: callback.getDefaultPanelHeight(200)

            functionPanel.post {
                functionPanel.translationY = targetHeight.toFloat()
                functionPanel.visibility = View.VISIBLE
                functionAnimator = ObjectAnimator.ofFloat(
                    functionPanel,
                    "translationY",
                    targetHeight.toFloat(),
                    0f
                ).apply {
                    duration = FUNCTION_ANIM_DURATION
                    interpolator = DecelerateInterpolator()
                    start()
                }
            }
        } else if (!showFunction && functionPanel.visibility == View.VISIBLE) {
            // Hide mirrors the emoji hide, with the function size chain and duration.
            val targetHeight = functionTargetHeight
                ?: functionPanel.height.takeIf { it > 0 }
                ?: callback.getSavedFunctionHeight()
                ?: callback.getDefaultPanelHeight(200)

            functionAnimator = ObjectAnimator.ofFloat(
                functionPanel,
                "translationY",
                0f,
                targetHeight.toFloat()
            ).apply {
                duration = FUNCTION_ANIM_DURATION
                interpolator = DecelerateInterpolator()
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        functionPanel.visibility = View.GONE
                        functionPanel.translationY = 0f
                        functionAnimator = null
                    }
                })
                start()
            }
        } else {
            if (!showFunction) {
                functionPanel.translationY = 0f
            }
        }
    }

    /**
     * Same show and hide pattern for the optional quick-reply panel, sized by explicit target,
     * measured height, saved height, then 400 dp; the size is computed even when nothing changes.
     */
    fun updateQuickReplyPanel(visible: Boolean, targetHeight: Int?) {
        val panel = quickReplyPanel ?: return
        val height = targetHeight
            ?: panel.height.takeIf { it > 0 }
            ?: callback.getSavedQuickReplyHeight()
            ?: callback.getDefaultPanelHeight(400)
        if (visible && panel.visibility != View.VISIBLE) {
            panel.post {
                panel.translationY = height.toFloat()
                panel.visibility = View.VISIBLE
                quickReplyAnimator = ObjectAnimator.ofFloat(
                    panel,
                    "translationY",
                    height.toFloat(),
                    0f
                ).apply {
                    duration = FUNCTION_ANIM_DURATION
                    interpolator = DecelerateInterpolator()
                    start()
                }
            }
        } else if (!visible && panel.visibility == View.VISIBLE) {
            quickReplyAnimator = ObjectAnimator.ofFloat(
                panel,
                "translationY",
                0f,
                height.toFloat()
            ).apply {
                duration = FUNCTION_ANIM_DURATION
                interpolator = DecelerateInterpolator()
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        panel.visibility = View.GONE
                        panel.translationY = 0f
                        quickReplyAnimator = null
                    }
                })
                start()
            }
        } else if (!visible) {
            panel.translationY = 0f
        }
    }

    /**
     * Switch to target mode with appropriate panel transitions.
     *
     * This handles the logic for showing/hiding panels and managing IME state.
     *
     * @param targetMode Target mode to switch to
     */
    fun switchMode(targetMode: Mode) {
        // Clear any pending IME hide task
        pendingHideTask?.let { rootView.removeCallbacks(it) }
        // Any switch cancels a scheduled keyboard hide and clears its timestamp, so the
        // collapse-on-return window in onImeHeightChanged no longer applies.
        pendingHideTask = null
        lastImeHideTime = 0

        // Selecting the current mode again: IME resyncs the rail to the live keyboard height, and
        // any other mode closes through resetPanels, so selecting the same panel mode twice closes
        // it.
        if (mode == targetMode) {
            // Already in target mode: refresh the IME height, or close the panel
            if (targetMode == Mode.IME) {
                val rootInsets = ViewCompat.getRootWindowInsets(rootView)
                val imeHeight = rootInsets?.getInsets(WindowInsetsCompat.Type.ime())?.bottom ?: 0
                if (imeHeight > 0) {
                    animateRailHeight(imeHeight, false)
                    lastImeHeight = imeHeight
                    currentImeHeight = imeHeight
                }
            } else {
                resetPanels()
            }
            return
        }

        // Cancel any pending animations
        emojiAnimator?.cancel()
        functionAnimator?.cancel()
        quickReplyAnimator?.cancel()
        emojiAnimator = null
        functionAnimator = null
        quickReplyAnimator = null

        // The previous mode drives the transition rules below.
        val oldMode = mode
        mode = targetMode
        // Calculator reset and callback notified before any view work, so the callback sees the
        // new mode while panels are still sliding.
        heightCalculator.reset()
        callback.onModeChanged(targetMode)

        when (targetMode) {
            Mode.IME -> {
                // Hide panels when switching to IME
                updatePanelVisibility(false, false)

                // If we have valid IME height, apply it immediately
                val rootInsets = ViewCompat.getRootWindowInsets(rootView)
                // Live keyboard inset; when 0 the rail is left to the insets callbacks to raise.
                val imeHeight = rootInsets?.getInsets(WindowInsetsCompat.Type.ime())?.bottom ?: 0
                Timber.d("imeHeight = $imeHeight")

                if (imeHeight > 0) {
                    animateRailHeight(imeHeight, false)
                    lastImeHeight = imeHeight
                    currentImeHeight = imeHeight
                }
                // evaluatePending is told whether the previous mode was QUICK_REPLY, whether the
                // keyboard is already up, the current rail height and lastImeHeight; a non-null
                // result becomes an animated rail target.
                heightCalculator.evaluatePending(
                    oldMode == Mode.QUICK_REPLY,
                    imeHeight > 0,
                    bottomRail.layoutParams.height,
                    lastImeHeight
                )?.let { animateRailHeight(it, true) }
            }

            Mode.EMOJI -> {
                // Hide other panels
                if (oldMode == Mode.FUNCTION && functionPanel.visibility == View.VISIBLE) {
                    // Coming from FUNCTION, the function panel vanishes at once instead of
                    // sliding; updatePanelVisibility below then finds it GONE and only clears its
                    // translation.
                    functionAnimator?.cancel()
                    functionPanel.visibility = View.GONE
                    functionPanel.translationY = 0f
                    functionAnimator = null
                }
                hideQuickReplyPanel()

                // Show emoji panel
                val targetHeight = lastImeHeight.takeIf { it > 0 } ?: callback.getDefaultPanelHeight(280)

                // Rail and emoji panel share one size: lastImeHeight when known, else 280 dp.
                // Example: keyboard last at 850 gives rail 850 and a panel sliding up from 850
                // below.
                animateRailHeight(targetHeight, true)
                updatePanelVisibility(true, false, emojiTargetHeight = targetHeight)
                postNotifyPanelOpened()
            }

            Mode.FUNCTION -> {
                // Mirrors the emoji case: a visible emoji panel from the previous mode disappears
                // without a slide.
                if (oldMode == Mode.EMOJI && emojiPanel.visibility == View.VISIBLE) {
                    emojiAnimator?.cancel()
                    emojiPanel.visibility = View.GONE
                    emojiPanel.translationY = 0f
                    emojiAnimator = null
                }
                hideQuickReplyPanel()

                // Function size comes from the saved value or 200 dp, never from the keyboard
                // height.
                val targetHeight = callback.getSavedFunctionHeight()
                    ?: callback.getDefaultPanelHeight(200)

                animateRailHeight(targetHeight, true)
                updatePanelVisibility(false, true, null, functionTargetHeight = targetHeight)
                postNotifyPanelOpened()
            }

            Mode.QUICK_REPLY -> {
                // Emoji and function panels disappear instantly; their animators were already
                // cancelled above.
                if (emojiPanel.visibility == View.VISIBLE) {
                    emojiPanel.visibility = View.GONE
                    emojiPanel.translationY = 0f
                }
                if (functionPanel.visibility == View.VISIBLE) {
                    functionPanel.visibility = View.GONE
                    functionPanel.translationY = 0f
                }

                // Quick-reply size comes from the saved value or 400 dp, shared by rail and panel
                // slide.
                val targetHeight = callback.getSavedQuickReplyHeight()
                    ?: callback.getDefaultPanelHeight(400)

                animateRailHeight(targetHeight, true)
                updatePanelVisibility(
                    showEmoji = false,
                    showFunction = false,
                    showQuickReply = true,
                    quickReplyTargetHeight = targetHeight
                )
                postNotifyPanelOpened()
            }

            Mode.NONE -> {
                // NONE from another mode: panels slide out and the rail drops at once without a
                // delta.
                updatePanelVisibility(false, false)
                animateRailHeight(0, false)
            }
        }
    }

}
