/*
 * Turns each GateInvalidEvent into a warning snackbar toast, then pops the fragment off the
 * navigation back stack. The message is resolved from the event's error code and source.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import androidx.navigation.fragment.findNavController
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import kotlinx.coroutines.flow.FlowCollector

/**
 * 错误处理：SnackbarToaster 提示后 popBackStack
 */
class ErrorResultCollector(
    private val fragment: BroadcastAssistantFragment,
) : FlowCollector<GateInvalidEvent> {
    override suspend fun emit(value: GateInvalidEvent) {
        // A fragment that is not added has no context or NavController to use, so the event is
        // dropped.
        if (fragment.isAdded) {
            SnackbarToaster.showToast(
                fragment.requireContext(),
                fragment.errCodeMapper.resolve(fragment.requireContext(), value.errCode, "", value.source),
                SnackType.WARNING
            )
            fragment.findNavController().popBackStack()
        }
    }
}
