/*
 * Runs the stored callback whenever the animator reports its end, which also follows a cancel.
 */
package com.meldatra.ui.call.manager

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * 动画结束时执行回调
 */
class AnimationEndListener(
    private val onEnd: () -> Unit
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        onEnd()
    }
}
