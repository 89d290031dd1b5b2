/*
 * Drives the send button and navigation from send results. Idle disables tvSend, and success shows
 * a toast and pops the back stack. An error re-enables the button and tries the shared handler. If
 * the handler does not take it, a broadcast-specific or mapped message is shown, and the error
 * then goes to consumeSendError. Any other value re-enables the button.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import androidx.navigation.fragment.findNavController
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.StringResources
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.base.UiError
import com.meldatra.ui.utils.extension.handleError
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveDataCollectorTwoInnerEmitter(private val fragment: BroadcastMessageFragment) :
    FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (value) {
            is DataResult.Idle -> {
                // If bindings is null, these safe calls leave the button untouched.
                fragment.bindings?.tvSend?.isEnabled = false
            }

            is DataResult.SuccessResult<*> -> {
                SnackbarToaster.showToast(
                    fragment.requireContext(),
                    fragment.getString(StringResources.send_success),
                    type = SnackType.SUCCESS
                )
                // Closes the broadcast screen after the success toast, and tvSend is not
                // re-enabled on this path.
                fragment.findNavController().popBackStack()
            }

            is DataResult.ErrorResult -> {
                // The button is re-enabled first, so the user can retry whichever way the error is
                // reported below.
                fragment.bindings?.tvSend?.isEnabled = true
                val handled = fragment.handleError(
                    UiError(
                        errCode = value.errCode,
                        errMsg = value.message,
                        source = value.source
                    )
                )
                // Only unhandled errors get a toast. Code -79014 is formatted with the view
                // model's maxTargets, -79015 has a fixed message, and any other code goes through
                // errCodeMapper with the raw message and source.
                if (!handled) {
                    // Broadcast-specific error codes get their own messages
                    val fallback = when (value.errCode) {
                        -79014 -> fragment.getString(
                            StringResources.broadcast_max_targets_exceeded,
                            fragment.viewModel.maxTargets
                        )

                        -79015 -> fragment.getString(StringResources.broadcast_collect_unsupported)
                        else -> fragment.errCodeMapper.resolve(
                            fragment.requireContext(),
                            value.errCode,
                            value.message,
                            value.source
                        )
                    }
                    SnackbarToaster.showToast(
                        fragment.requireContext(),
                        fallback,
                        type = SnackType.ERROR
                    )
                }
                // This is called for handled and unhandled errors alike, after the UI has reacted.
                fragment.viewModel.consumeSendError(value)
            }

            else -> {
                // Any value that is not Idle, success or error, null included, re-enables tvSend.
                fragment.bindings?.tvSend?.isEnabled = true
            }
        }
    }
}
