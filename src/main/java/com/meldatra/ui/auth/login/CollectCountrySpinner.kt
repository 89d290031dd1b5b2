/*
 * Collects the country flow through a CountrySpinnerCollector for the fragment.
 */
package com.meldatra.ui.auth.login

import kotlinx.coroutines.flow.Flow

suspend fun collectCountrySpinner(flow: Flow<Any?>, fragment: LoginFragment) {
    flow.collect(CountrySpinnerCollector(fragment))
}
