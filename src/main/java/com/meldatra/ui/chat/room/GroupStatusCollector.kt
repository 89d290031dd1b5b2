/*
 * Turns each group-status result into user feedback. A SuccessResult shows a success toast. An
 * ErrorResult first goes to the fragment's own error handling and falls back to a toast with the
 * mapped error text. Other values are ignored.
 */
package com.meldatra.ui.chat.room

import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.StringResources
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.base.UiError
import com.meldatra.ui.utils.extension.handleError
import kotlinx.coroutines.flow.FlowCollector

class GroupStatusCollector(
    private val fragment: BaseChatFragment,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (value) {
            is DataResult.SuccessResult<*> -> fragment
                .requireContext()
                .let { context ->
                    SnackbarToaster
                        .showToast(context, fragment.getString(StringResources.success), SnackType.SUCCESS)
                }
            is DataResult.ErrorResult -> {
                // A false result from handleError means nothing handled the error, so only then is
                // it shown as a toast.
                if (!fragment.handleError(UiError(value.errCode, value.message, value.source))) {
                    fragment.requireContext().let { context ->
                        SnackbarToaster
                            .showToast(
                                context,
                                fragment.errCodeMapper.resolve(context, value.errCode, value.message, value.source),
                                SnackType.ERROR,
                            )
                    }
                }
                // Runs for every error, whether it was handled or toasted.
                fragment.viewModel.consumeAddGroupError(value)
            }
            else -> Unit
        }
    }
}
