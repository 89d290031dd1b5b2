/*
 * Shows the group search row when an emission is true and hides it when false, doing nothing while
 * bindings are null.
 */
package com.meldatra.ui.chat.groupDetail

import androidx.core.view.isVisible
import kotlinx.coroutines.flow.FlowCollector

class MessageSearchAllowedCollector(
    private val fragment: GroupDetailFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        handleSearchAllowed(value)
    }

    private suspend fun handleSearchAllowed(allowed: Boolean) {
        fragment.bindings?.cfbGroupSearch?.isVisible = allowed
    }
}
