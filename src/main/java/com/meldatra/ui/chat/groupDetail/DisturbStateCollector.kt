/*
 * Mirrors each emitted Boolean onto the group disturb switch, doing nothing while the fragment's
 * bindings are null.
 */
package com.meldatra.ui.chat.groupDetail

import kotlinx.coroutines.flow.FlowCollector

class DisturbStateCollector(
    private val fragment: GroupDetailFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        updateDisturbSwitch(value)
    }

    private suspend fun updateDisturbSwitch(checked: Boolean) {
        fragment.bindings?.cfbGroupDisturb?.setSwitchChecked(checked)
    }
}
