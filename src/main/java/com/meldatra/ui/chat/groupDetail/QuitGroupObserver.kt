package com.meldatra.ui.chat.groupDetail

/**
 * Handle quit group response
 */
internal suspend fun GroupDetailFragment.observeQuitGroup(){
    // collect suspends until the flow ends, so run this in its own coroutine.
    viewModel.quitGroupResponse.collect(QuitGroupCollector(this))
}
