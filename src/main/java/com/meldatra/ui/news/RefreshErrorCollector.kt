/*
 * Shows an error toast for each refresh outcome whose first value is false, with text from the
 * resource that errorMessageRes gives for the Int; outcomes with true show nothing.
 */
package com.meldatra.ui.news

import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.ui.utils.extension.errorMessageRes
import kotlinx.coroutines.flow.FlowCollector

class RefreshErrorCollector(
    private val fragment: NewsFragment
) : FlowCollector<Pair<Boolean, Int>> {
    override suspend fun emit(value: Pair<Boolean, Int>) {
        if (!value.first) {
            SnackbarToaster.showToast(
                context = fragment.requireContext(),
                message = fragment.getString(value.second.errorMessageRes()),
                type = SnackType.ERROR
            )
        }
    }
}
