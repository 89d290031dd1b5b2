/*
 * Handles country list results. On success it hands the list to the fragment and selects the last
 * chosen telephone code in the spinner. On error it shows the message as an error toast.
 */
package com.meldatra.ui.auth.forgot

import com.meldatra.core.entity.kotlin.ResponseCountry
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.ui.base.DataResult
import kotlinx.coroutines.flow.FlowCollector

internal class CountryListCollector(
    private val fragment: ForgotPasswordFragment
) : FlowCollector<DataResult<*>> {
    override suspend fun emit(value: DataResult<*>) {
        when (value) {
            is DataResult.SuccessResult<*> -> {
                (value.data as ResponseCountry).data?.let { list ->
                    fragment.processCountryList(list)
                    // Without a remembered code, a fixed default code is looked up instead.
                    val lastSelectedTeLCode = fragment.lastSelectedTelCode ?: "86"
                    // An unmatched code gives -1, which is coerced to 0, so a list lacking the
                    // code selects its first country.
                    val idx = list.indexOfFirst { it.telCode == lastSelectedTeLCode }.coerceAtLeast(0)
                    fragment.bindings?.spCountry?.setSelection(idx)
                }
            }
            is DataResult.ErrorResult -> {
                SnackbarToaster.showToast(fragment.requireContext(), value.message, SnackType.ERROR)
            }
            else -> {}
        }
    }
}
