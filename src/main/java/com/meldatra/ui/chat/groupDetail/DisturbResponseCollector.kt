/*
 * Reacts to do-not-disturb update results: a success with a non-empty message shows a success
 * toast. An error is turned into text through the fragment's errCodeMapper, shown as an error
 * toast, and the group disturb switch is flipped back.
 */
package com.meldatra.ui.chat.groupDetail

import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import kotlinx.coroutines.flow.FlowCollector

class DisturbResponseCollector(private val fragment: GroupDetailFragment) : FlowCollector<ItemResult> {
    override suspend fun emit(value: ItemResult) {
        when (val result = value) {
            is ItemResult.Success -> {
                // An empty success message shows nothing, so the switch keeps the state the user
                // chose.
                if (result.message.isNotEmpty()) {
                    SnackbarToaster.showToast(fragment.requireContext(), result.message, SnackType.SUCCESS)
                }
            }
            is ItemResult.Error -> {
                val resolved = fragment.errCodeMapper.resolve(
                    fragment.requireContext(), result.errCode, result.message, result.source
                )
                SnackbarToaster.showToast(fragment.requireContext(), resolved, SnackType.ERROR)
                val binding = fragment.bindings
                // Revert the switch, the change was not applied
                if (binding != null) {
                    // Flipping the current state assumes the switch still holds the rejected
                    // change; nothing happens when bindings is null.
                    binding.cfbGroupDisturb.setSwitchChecked(!binding.cfbGroupDisturb.isSwitchChecked())
                }
            }
            else -> {}
        }
    }
}
