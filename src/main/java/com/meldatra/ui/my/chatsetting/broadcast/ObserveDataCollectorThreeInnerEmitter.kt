/*
 * Reacts to upload results from the broadcast view model. Idle only logs. An ErrorResult is first
 * offered to the shared error handler, shown as an error toast if the handler does not take it,
 * and then passed back to the view model. Any other value, including success, is ignored here.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.base.UiError
import com.meldatra.ui.utils.extension.handleError
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class ObserveDataCollectorThreeInnerEmitter(private val fragment: BroadcastMessageFragment) :
    FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (value) {
            is DataResult.Idle -> {
                Timber.d("Uploading file...")
            }

            is DataResult.ErrorResult -> {
                // The UiError copies the result's code, message and source, and the Boolean that
                // comes back decides whether a toast is still needed.
                val handled = fragment.handleError(
                    UiError(
                        errCode = value.errCode,
                        errMsg = value.message,
                        source = value.source
                    )
                )
                if (!handled) {
                    SnackbarToaster.showToast(
                        fragment.requireContext(),
                        fragment.errCodeMapper.resolve(
                            fragment.requireContext(), value.errCode, value.message, value.source
                        ),
                        type = SnackType.ERROR
                    )
                }
                // This runs whether or not the error was handled, so consumeUploadError receives
                // every error result once.
                fragment.viewModel.consumeUploadError(value)
            }

            else -> Unit
        }
    }
}
