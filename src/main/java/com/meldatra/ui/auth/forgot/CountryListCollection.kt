/*
 * Feeds country list results into a CountryListCollector for the given fragment, collecting only
 * while the view is at least STARTED and stopping on each stop.
 */
package com.meldatra.ui.auth.forgot

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.meldatra.ui.base.DataResult
import kotlinx.coroutines.flow.Flow

internal suspend fun Fragment.collectCountryListOnStarted(
    countryListData: Flow<DataResult<*>>,
    fragment: ForgotPasswordFragment
) {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        countryListData.collect(CountryListCollector(fragment))
    }
}
