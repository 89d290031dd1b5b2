/*
 * Turns each action result from a flow into user feedback. A success shows a generic success
 * toast. An error is resolved into a localized message by the fragment's error-code mapper and
 * shown as an error toast. Idle and loading show nothing.
 */
package com.meldatra.ui.user

import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.StringResources
import com.meldatra.ui.base.DataResult
import kotlinx.coroutines.flow.FlowCollector

class ActionResultCollector(
    private val fragment: BaseOtherUserInfoFragment
) : FlowCollector<DataResult<*>> {
    override suspend fun emit(value: DataResult<*>) {
        when (value) {
            is DataResult.Idle -> Unit
            is DataResult.SuccessResult<*> -> {
                SnackbarToaster.showToast(
                    fragment.requireContext(),
                    fragment.getString(StringResources.success),
                    SnackType.SUCCESS
                )
            }
            is DataResult.ErrorResult -> {
                // The error code, message and source go to the mapper together, so it can choose
                // the text to show.
                val localized = fragment.errCodeMapper.resolve(
                    fragment.requireContext(),
                    value.errCode,
                    value.message,
                    value.source
                )
                SnackbarToaster.showToast(fragment.requireContext(), localized, SnackType.ERROR)
            }
            DataResult.Loading -> Unit
        }
    }
}
