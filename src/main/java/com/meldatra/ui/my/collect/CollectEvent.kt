package com.meldatra.ui.my.collect

import com.meldatra.core.entity.kotlin.Collect

/**
 * One-off results of the favourites list for the screen to show or act on.
 */
sealed class CollectEvent {
    data class SendSucceeded(val messageResId: Int) : CollectEvent()
    data object SendRejected : CollectEvent()
    data class ForwardRequested(val collectId: String) : CollectEvent()
    data class DownloadRequested(val collect: Collect) : CollectEvent()
    data class ShowError(val message: String) : CollectEvent()
}
