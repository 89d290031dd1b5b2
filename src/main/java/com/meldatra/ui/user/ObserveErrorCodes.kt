/*
 * Shows each ShowError event as a localized error toast, suspending while collecting.
 */
package com.meldatra.ui.user

import com.meldatra.ui.user.OtherUserInfoViewModel.ErrorEvent
import kotlinx.coroutines.flow.Flow

internal suspend fun observeErrorCodes(
    flow: Flow<ErrorEvent>,
    fragment: BaseOtherUserInfoFragment
) {
    flow.collect(ErrorCodeCollector(fragment))
}
