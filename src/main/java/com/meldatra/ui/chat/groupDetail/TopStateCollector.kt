/*
 * Mirrors each emitted Boolean onto the group top switch, skipping emissions while the fragment's
 * bindings are null.
 */
package com.meldatra.ui.chat.groupDetail

import kotlinx.coroutines.flow.FlowCollector

class TopStateCollector(
    private val fragment: GroupDetailFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        updateTopSwitch(value)
    }

    private suspend fun updateTopSwitch(checked: Boolean) {
        fragment.bindings?.cfbGroupTop?.setSwitchChecked(checked)
    }
}
