/*
 * Shows an error toast for each failed delete result and ignores any other DataResult.
 */
package com.meldatra.ui.chat.room

import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.StringResources
import com.meldatra.ui.base.DataResult
import kotlinx.coroutines.flow.FlowCollector

class DeleteStatusCollector(private val fragment: BaseChatFragment) :
    FlowCollector<DataResult<Unit>> {
    override suspend fun emit(value: DataResult<Unit>) {
        // Only ErrorResult is handled here. requireContext throws if the fragment is detached when
        // an error arrives.
        if (value is DataResult.ErrorResult) {
            SnackbarToaster.showToast(
                fragment.requireContext(),
                fragment.getString(StringResources.error_partial_message_delete_failed),
                SnackType.ERROR
            )
        }
    }
}
