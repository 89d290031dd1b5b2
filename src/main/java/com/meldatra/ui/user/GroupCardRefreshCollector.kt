/*
 * Each Unit the collected flow emits triggers a group card permission refresh.
 */
package com.meldatra.ui.user

import kotlinx.coroutines.flow.FlowCollector

private class GroupCardRefreshCollector(
    private val viewModel: OtherUserInfoViewModel,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        viewModel.refreshGroupCardPermission()
    }
}
