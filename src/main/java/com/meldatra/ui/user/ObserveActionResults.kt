/*
 * Shows action results as toasts, suspending until the flow ends or is cancelled.
 */
package com.meldatra.ui.user

import com.meldatra.ui.base.DataResult
import kotlinx.coroutines.flow.Flow

internal suspend fun observeActionResults(
    flow: Flow<DataResult<*>>,
    fragment: BaseOtherUserInfoFragment
) {
    flow.collect(ActionResultCollector(fragment))
}
