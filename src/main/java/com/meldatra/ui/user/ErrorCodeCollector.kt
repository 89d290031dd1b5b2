/*
 * Shows an error toast for each ShowError event from the view model, with text resolved by the
 * fragment's error-code mapper from the event's code, message and source.
 */
package com.meldatra.ui.user

import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.ui.user.OtherUserInfoViewModel.ErrorEvent
import kotlinx.coroutines.flow.FlowCollector

class ErrorCodeCollector(
    private val fragment: BaseOtherUserInfoFragment
) : FlowCollector<ErrorEvent> {
    override suspend fun emit(value: ErrorEvent) {
        // Any other ErrorEvent type is ignored.
        if (value is ErrorEvent.ShowError) {
            val localized = fragment.errCodeMapper.resolve(
                fragment.requireContext(),
                value.errCode,
                value.message,
                value.source
            )
            SnackbarToaster.showToast(fragment.requireContext(), localized, SnackType.ERROR)
        }
    }
}
