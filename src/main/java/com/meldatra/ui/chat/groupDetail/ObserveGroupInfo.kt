/*
 * Suspends collecting viewModel.groupInfo, rendering each emission through GroupInfoCollector.
 */
package com.meldatra.ui.chat.groupDetail

internal suspend fun GroupDetailFragment.observeGroupInfo() {
    viewModel.groupInfo.collect(GroupInfoCollector(this))
}
