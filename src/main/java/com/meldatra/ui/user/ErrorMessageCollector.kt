/*
 * Shows each emitted string unchanged in an error toast, with no mapping, so the flow must carry
 * display-ready text.
 */
package com.meldatra.ui.user

import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import kotlinx.coroutines.flow.FlowCollector

class ErrorMessageCollector(
    private val fragment: BaseOtherUserInfoFragment
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        SnackbarToaster.showToast(fragment.requireContext(), value, SnackType.ERROR)
    }
}
