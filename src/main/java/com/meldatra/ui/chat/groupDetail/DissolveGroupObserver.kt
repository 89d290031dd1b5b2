/*
 * Suspends while feeding dissolve-group results into a DissolveGroupCollector for this fragment.
 */
package com.meldatra.ui.chat.groupDetail

/**
 * Handle dissolve group response
 */
internal suspend fun GroupDetailFragment.observeDissolveGroup(){
    viewModel.dissolveGroupResponse.collect(DissolveGroupCollector(this))
}
