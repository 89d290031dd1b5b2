/*
 * Handles each country-list result. On success it hands the list to the fragment, then moves the
 * country spinner to the entry whose telCode matches the saved code. On error it stops the login
 * loading indicator and shows an error toast with the result's message.
 */
package com.meldatra.ui.auth.login

import com.meldatra.core.entity.kotlin.ResCountry
import com.meldatra.core.entity.kotlin.ResponseCountry
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.databinding.FragmentLoginBinding
import com.meldatra.ui.base.DataResult
import kotlinx.coroutines.flow.FlowCollector

class CountrySpinnerCollector(private val fragment: LoginFragment) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // The cast throws for any non-null value that is not a DataResult. A null value passes the
        // cast, matches neither branch and is ignored.
        val emit = value as DataResult<*>?
        if (emit is DataResult.SuccessResult) {
            val list: List<ResCountry>? = (emit.data as ResponseCountry).data
            // A success that carries no list leaves both the fragment and the spinner untouched.
            if (list == null) return
            fragment.processCountryList(list)
            // Fall back to the default telephone code when none was selected yet
            val str: String = fragment.lastSelectedTelCode
                ?: "86"
            // For example, with telCodes [1, 86] and no saved code, the match is at index 1, so
            // index 1 is selected.
            val i = list.indexOfFirst { it.telCode == str }
            // Select the first country when the code is not in the list
            val indexOf: Int = if (i >= 0) i else 0
            val bindings: FragmentLoginBinding? = fragment.bindings
            bindings?.spCountry?.setSelection(indexOf)
        } else if (emit is DataResult.ErrorResult) {
            val bindings2: FragmentLoginBinding? = fragment.bindings
            bindings2?.lbvLogin?.hideLoading()
            val requireActivity = fragment.requireActivity()
            SnackbarToaster.showToast(
                requireActivity,
                emit.message,
                SnackType.ERROR
            )
        }
    }
}
