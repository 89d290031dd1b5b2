/*
 * Suspends collecting viewModel.isTop, mirroring each value through TopStateCollector.
 */
package com.meldatra.ui.chat.groupDetail

internal suspend fun GroupDetailFragment.observeTopState() {
    viewModel.isTop.collect(TopStateCollector(this))
}
