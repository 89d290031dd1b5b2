/*
 * Turns delete-friend results into feedback for the user: a success shows a toast and returns to
 * the news screen, an error shows a mapped error toast, and idle or loading states do nothing.
 */
package com.meldatra.ui.user

import androidx.navigation.fragment.findNavController
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.base.DataResult.ErrorResult
import com.meldatra.ui.base.DataResult.Loading
import com.meldatra.ui.base.DataResult.SuccessResult
import kotlinx.coroutines.flow.FlowCollector

class DeleteFriendCollector(private val fragment: BaseOtherUserInfoFragment) : FlowCollector<DataResult<*>> {
    override suspend fun emit(value: DataResult<*>) {
        when (value) {
            is DataResult.Idle -> {
                // không xử lý
            }

            is SuccessResult<*> -> {
                // The view model decides whether this success should be handled. Only a true
                // result shows the toast and navigates, so a success that was already consumed is
                // skipped.
                if (fragment.viewModel.consumeDeleteFriendSuccess(value)) {
                    SnackbarToaster.showToast(
                        fragment.requireContext(),
                        fragment.getString(StringResources.delete_success),
                        SnackType.SUCCESS,
                    )
                    val navController = fragment.findNavController()
                    // Pops back to the news destination and keeps it, because inclusive is false.
                    // If that destination is not on the back stack, nothing is popped.
                    navController.popBackStack(ResourceIds.newsFragment, false)
                }
            }

            is ErrorResult -> {
                // Builds the display text from the error code, message and source using the
                // fragment's mapper.
                val message =
                    fragment.errCodeMapper.resolve(fragment.requireContext(), value.errCode, value.message, value.source)
                SnackbarToaster.showToast(
                    fragment.requireContext(),
                    message,
                    SnackType.ERROR,
                )
            }

            // Loading shows no progress indicator here.
            Loading -> {}
        }
    }

}
