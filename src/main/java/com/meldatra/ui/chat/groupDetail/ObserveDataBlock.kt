/*
 * Launches one child coroutine per view model flow, each feeding its own collector bound to this
 * fragment, so every screen state is observed at once.
 */
package com.meldatra.ui.chat.groupDetail

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * coroutineScope stays suspended while any collection runs, and one failure cancels the rest.
 */
internal suspend fun GroupDetailFragment.observeDataBlock(): Unit = coroutineScope {

    launch { viewModel.isNotDisturb.collect(DisturbStateCollector(this@observeDataBlock)) }

    launch { viewModel.previewMembers.collect(PreviewMembersCollector(this@observeDataBlock)) }

    launch { viewModel.isRefreshing.collect(RefreshingCollector(this@observeDataBlock)) }

    launch {
        viewModel.updateGroupTypeResponse.collect(UpdateGroupTypeCollector(this@observeDataBlock))
    }

    launch {
        viewModel.updateDisturbResponse.collect(DisturbResponseCollector(this@observeDataBlock))
    }

    launch { viewModel.updateTopResponse.collect(TopResponseCollector(this@observeDataBlock)) }

}
