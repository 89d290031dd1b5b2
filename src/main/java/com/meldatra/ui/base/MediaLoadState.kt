package com.meldatra.ui.base

/**
 * Load state of a media item: nothing running, loading, or failed with its cause and display code.
 */
sealed class MediaLoadState {
    data object Idle : MediaLoadState()
    data object Running : MediaLoadState()
    data class Error(val throwable: Throwable, val errCode: Int = -1) : MediaLoadState()
}
