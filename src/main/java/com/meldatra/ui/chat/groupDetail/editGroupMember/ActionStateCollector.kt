/*
 * Turns action results from the group member edit screen into user feedback. Loading and Idle are
 * ignored. A success shows a success snackbar whose text comes from the ActionMessage. An error is
 * first offered to the fragment's handleError and is shown as an error snackbar only when that
 * call reports it as unhandled. Both outcomes end by calling resetActionState on the fragment's
 * view model.
 */
package com.meldatra.ui.chat.groupDetail.editGroupMember

import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.base.UiError
import com.meldatra.ui.chat.groupDetail.invite.InviteSummaryFormatter
import com.meldatra.ui.utils.extension.handleError
import kotlinx.coroutines.flow.FlowCollector

internal class ActionStateCollector(
    private val fragment: EditGroupMemberFragment
) : FlowCollector<DataResult<*>> {
    override suspend fun emit(value: DataResult<*>) {
        // Loading and Idle produce no feedback, so the else branch below is reached only by some
        // other DataResult subtype.
        if (value != DataResult.Loading && value != DataResult.Idle) {
            when (value) {
                is DataResult.SuccessResult<*> -> {
                    // The success payload must be an ActionMessage; any other payload type makes
                    // this cast throw ClassCastException.
                    val actionMessage = value.data as ActionMessage

                    // Try to format the GroupInviteSummary if present, else fallback
                    val inviteSummary = actionMessage.inviteSummary
                    // A present invite summary is formatted first. Otherwise textRes is used when
                    // it is non-zero, so 0 means no resource. Failing both, the plain text field
                    // is shown.
                    val summaryText = inviteSummary?.let {
                        val context = fragment.requireContext()
                        InviteSummaryFormatter.format(context, it)
                    } ?: actionMessage.textRes.takeIf { it != 0 }
                        ?.let { fragment.getString(it) }
                        ?: actionMessage.text

                    // Show the snackbar
                    SnackbarToaster.showToast(
                        fragment.requireContext(),
                        summaryText,
                        SnackType.SUCCESS
                    )

                    // Reset the action state
                    fragment.viewModel.resetActionState()
                }

                is DataResult.ErrorResult -> {
                    // Check if the error was already handled
                    val wasHandled = fragment.handleError(
                        UiError(
                            errCode = value.errCode,
                            errMsg = value.message,
                            source = value.source
                        )
                    )

                    // The snackbar appears only when handleError returns false. A uiError already
                    // carried on the result is preferred over one rebuilt from its code, message
                    // and source.
                    if (!wasHandled) {
                        // Otherwise show the error in a snackbar
                        val uiError = value.uiError ?: UiError(
                            errCode = value.errCode,
                            errMsg = value.message,
                            source = value.source
                        )
                        val errorText = fragment.errCodeMapper.resolveError(
                            fragment.requireContext(),
                            uiError
                        )
                        SnackbarToaster.showToast(
                            fragment.requireContext(),
                            errorText,
                            SnackType.ERROR
                        )
                    }

                    // Reset action state after error
                    fragment.viewModel.resetActionState()
                }

                else -> { /* handled earlier */
                }
            }
        }
    }
}
