/*
 * Visibility flags and text for one friend's online-status label.
 */
package com.meldatra.core.utils

data class OnlineStatusDisplay(
    val showGreenDot: Boolean,
    val text: String,
    val shouldShow: Boolean,
)
