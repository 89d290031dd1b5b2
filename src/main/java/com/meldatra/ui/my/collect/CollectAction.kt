package com.meldatra.ui.my.collect

import com.meldatra.core.entity.kotlin.Collect

/**
 * What the user asked for on one favourite in the list (tap or its more-menu).
 */
sealed class CollectAction {
    data class Open(val collect: Collect) : CollectAction()
    data class Copy(val text: String) : CollectAction()
    data class Send(val collect: Collect) : CollectAction()
    data class Forward(val collect: Collect) : CollectAction()
    data class DownloadCollect(val collect: Collect) : CollectAction()
    data class Delete(val collect: Collect) : CollectAction()
}
