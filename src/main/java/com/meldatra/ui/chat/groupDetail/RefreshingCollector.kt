/*
 * Mirrors the view model's refreshing flag onto the refresh layout's indicator.
 */
package com.meldatra.ui.chat.groupDetail

import kotlinx.coroutines.flow.FlowCollector

class RefreshingCollector(private val fragment: GroupDetailFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        val refreshing = value
        val binding = fragment.bindings
        // Does nothing when bindings is null.
        binding?.refreshLayout?.isRefreshing = refreshing
    }
}
