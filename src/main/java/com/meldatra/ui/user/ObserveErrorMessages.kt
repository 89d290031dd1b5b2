/*
 * Shows each emitted message string as an error toast while collecting.
 */
package com.meldatra.ui.user

import kotlinx.coroutines.flow.Flow

internal suspend fun observeErrorMessages(
    flow: Flow<String>,
    fragment: BaseOtherUserInfoFragment
) {
    flow.collect(ErrorMessageCollector(fragment))
}
