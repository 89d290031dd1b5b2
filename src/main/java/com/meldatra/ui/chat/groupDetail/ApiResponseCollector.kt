/*
 * Turns each ItemResult from the group detail screen into user feedback: successes go to the
 * fragment's success toast, errors go through a two-step path, and any other result kind is
 * ignored.
 */
package com.meldatra.ui.chat.groupDetail

import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.StringResources
import com.meldatra.ui.base.UiError
import com.meldatra.ui.utils.extension.handleError
import kotlinx.coroutines.flow.FlowCollector

class ApiResponseCollector(
    private val fragment: GroupDetailFragment
) : FlowCollector<ItemResult> {
    override suspend fun emit(value: ItemResult) {
        handleApiResponse(value)
    }

    private suspend fun handleApiResponse(p: ItemResult) {
        when (p) {
            is ItemResult.Success -> fragment.showSuccessToast(p)
            is ItemResult.Error -> {
                // Interceptors get the first chance at the error; when they report it handled,
                // nothing else is shown.
                val handledByInterceptors = fragment.handleError(
                    UiError(
                        errCode = p.errCode,
                        errMsg = p.message,
                        source = p.source
                    )
                )
                if (!handledByInterceptors) {
                    // Otherwise the error code mapper resolves a message, this time also given the
                    // i18nKey.
                    val resolved = fragment.errCodeMapper.resolveError(
                        fragment.requireContext(),
                        UiError(
                            errCode = p.errCode,
                            errMsg = p.message,
                            source = p.source,
                            i18nKey = p.i18nKey
                        )
                    )
                    // A blank resolved message, such as an empty string, falls back to the generic
                    // error text before an error toast is shown.
                    val message = resolved.ifBlank {
                        fragment.getString(StringResources.error_generic_fallback)
                    }
                    SnackbarToaster.showToast(fragment.requireActivity(),message, SnackType.ERROR)
                }
            }

            else -> Unit
        }
    }
}
