/*
 * Provides dp-to-pixel conversion and a navigation wrapper that calls navigate only when the
 * current destination defines the requested action. A mismatch or an exception is logged and
 * swallowed instead of thrown. SafeNavUtils forwards to the top-level functions for callers that
 * want an object-style call.
 */
package com.meldatra.ui.utils

import androidx.fragment.app.Fragment

/**
 * 安全的dp到px转换扩展函数
 */
fun Fragment.dpToPx(dp: Int): Int {
    // The product is truncated toward zero, e.g. 10 dp at density 2.75 gives 27.5, which becomes
    // 27.
    return (dp * resources.displayMetrics.density).toInt()
}

/**
 * 安全的dp到px静态方法
 */
fun dpToPxSystem(dp: Int): Int {
    // Reads the system display metrics, so it needs no Fragment or Context.
    return (dp * android.content.res.Resources.getSystem().displayMetrics.density).toInt()
}

/**
 * 安全的导航方法，避免NavController状态不一致问题
 */
fun androidx.navigation.NavController.navigateSafely(directions: androidx.navigation.NavDirections) {
    try {
        // 检查当前目的地是否有对应的action
        if (currentDestination?.getAction(directions.actionId) != null) {
            navigate(directions)
        } else {
            // 如果action不存在，记录日志
            timber.log.Timber.tag("SafeNavigation")
                .d("Navigation action ${directions.actionId} not found from current destination ${currentDestination?.id}")
        }
    } catch (e: Exception) {
        timber.log.Timber.tag("SafeNavigation")
            .d("Navigation failed: ${e.message}")
    }
}

/**
 * Holder for callers that pass the NavController as an argument.
 */
object SafeNavUtils {
    fun navigateSafely(navController: androidx.navigation.NavController, direction: androidx.navigation.NavDirections) =
        navController.navigateSafely(direction)

    fun dpToPxSystem(dp: Int): Int = com.meldatra.ui.utils.dpToPxSystem(dp)
}
