/*
 * Suspends collecting viewModel.messageSearchAllowed, toggling the search row through
 * MessageSearchAllowedCollector.
 */
package com.meldatra.ui.chat.groupDetail

internal suspend fun GroupDetailFragment.observeMessageSearchAllowed() {
    viewModel.messageSearchAllowed.collect(MessageSearchAllowedCollector(this))
}
