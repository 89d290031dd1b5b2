/*
 * Mirrors a refreshing flag onto the swipe-refresh layout: the isRefreshing update is posted
 * through the layout rather than set inside emit, and with no layout nothing happens.
 */
package com.meldatra.ui.news

import kotlinx.coroutines.flow.FlowCollector

class RefreshingCollector(
    private val fragment: NewsFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.mBinding.refreshLayout?.post {
            applyRefreshing(fragment, value)
        }
    }

    companion object {
        @JvmStatic
        fun applyRefreshing(fragment: NewsFragment, refreshing: Boolean) {
            fragment.mBinding.refreshLayout?.isRefreshing = refreshing
        }
    }
}
