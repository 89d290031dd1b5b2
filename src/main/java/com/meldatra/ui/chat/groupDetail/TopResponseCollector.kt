/*
 * Handles only failed updates of the group top setting: it shows an error toast with text taken
 * from errorMessageRes for the error code and flips cfbGroupTop back. Every other OperationState
 * is ignored.
 */
package com.meldatra.ui.chat.groupDetail

import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.ui.utils.extension.errorMessageRes
import kotlinx.coroutines.flow.FlowCollector

class TopResponseCollector(private val fragment: GroupDetailFragment) : FlowCollector<OperationState> {
    override suspend fun emit(value: OperationState) {
        when (val result = value) {
            is OperationState.Error -> {
                // The text depends only on errCode, since no server message or source is passed as
                // in the item-result collectors.
                SnackbarToaster.showToast(
                    fragment.requireContext(), fragment.getString(errorMessageRes(result.errCode)), SnackType.ERROR
                )
                val binding = fragment.bindings
                // Revert the switch, the change was not applied
                if (binding != null) {
                    binding.cfbGroupTop.setSwitchChecked(!binding.cfbGroupTop.isSwitchChecked())
                }
            }
            else -> {}
        }
    }
}
