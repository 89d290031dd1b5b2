/*
 * Shows feedback for avatar upload results. A success only shows the server message, if there is
 * one, and does not navigate. An error first goes to the fragment's handleError. Only when
 * handleError returns false does the fragment fall back to a toast built from the error code
 * mapper. emit forwards to handleState, and other result types are ignored.
 */
package com.meldatra.ui.chat.groupDetail

import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.ui.base.UiError
import com.meldatra.ui.utils.extension.handleError
import kotlinx.coroutines.flow.FlowCollector

/**
 * FlowCollector for upload avatar response
 */
internal class UploadAvatarCollector(
    private val fragment: GroupDetailFragment,
) : FlowCollector<ItemResult> {

    override suspend fun emit(value: ItemResult) {
        handleState(value)
    }

    suspend fun handleState(response: ItemResult) {
        when (response) {
            is ItemResult.Success -> {
                if (response.message.isNotEmpty()) {
                    SnackbarToaster.showToast(
                        fragment.requireContext(),
                        response.message,
                        SnackType.SUCCESS,
                    )
                }
            }

            is ItemResult.Error -> {
                // A true return means handleError dealt with the error itself. The generic toast
                // is then skipped, so the user sees no second message.
                if (!fragment.handleError(
                        UiError(
                            errCode = response.errCode,
                            errMsg = response.message,
                            source = response.source,
                        ),
                    )
                ) {
                    // This is reached only for errors that handleError left unhandled.
                    val message = fragment.errCodeMapper.resolve(
                        fragment.requireContext(),
                        response.errCode,
                        response.message,
                        response.source,
                    )
                    SnackbarToaster.showToast(
                        fragment.requireContext(),
                        message,
                        SnackType.ERROR,
                    )
                }
            }

            else -> {}
        }
    }
}
