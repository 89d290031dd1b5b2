/*
 * Fills a NavOptionsBuilder so it pops up to destination 0 inclusively and sets launchSingleTop.
 * It invokes configure last, so configure's settings override those two.
 */
package com.meldatra.ui.utils.extension

import androidx.navigation.NavOptionsBuilder

private class NavigateAndClearAllOptions(
    private val launchSingleTop: Boolean,
    private val configure: (NavOptionsBuilder.() -> Unit)?
) : (NavOptionsBuilder) -> Unit {

    override fun invoke(options: NavOptionsBuilder) {
        options.popUpTo(0) {
            inclusive = true
        }
        options.launchSingleTop = launchSingleTop
        configure?.invoke(options)
    }
}
