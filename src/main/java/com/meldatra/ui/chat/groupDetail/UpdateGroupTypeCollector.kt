/*
 * Handles group type update results: a success with a non-empty message shows a success toast, and
 * an error shows an error toast with text resolved by errCodeMapper from code, message and source.
 */
package com.meldatra.ui.chat.groupDetail

import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import kotlinx.coroutines.flow.FlowCollector

class UpdateGroupTypeCollector(private val fragment: GroupDetailFragment) : FlowCollector<ItemResult> {
    override suspend fun emit(value: ItemResult) {
        when (val result = value) {
            is ItemResult.Success -> {
                if (result.message.isNotEmpty()) {
                    SnackbarToaster.showToast(fragment.requireContext(), result.message, SnackType.SUCCESS)
                }
            }
            is ItemResult.Error -> {
                // Unlike the disturb collector, no switch is reverted here; only the message is
                // shown.
                val resolved = fragment.errCodeMapper.resolve(
                    fragment.requireContext(), result.errCode, result.message, result.source
                )
                SnackbarToaster.showToast(fragment.requireContext(), resolved, SnackType.ERROR)
            }
            else -> {}
        }
    }
}
