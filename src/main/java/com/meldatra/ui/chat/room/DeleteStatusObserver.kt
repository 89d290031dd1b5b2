/*
 * Feeds delete results to DeleteStatusCollector with no lifecycle gating, until the flow ends or
 * the caller is cancelled.
 */
package com.meldatra.ui.chat.room

import com.meldatra.ui.base.DataResult
import kotlinx.coroutines.flow.Flow

internal suspend fun collectDeleteStatus(
    flow: Flow<DataResult<Unit>>,
    fragment: BaseChatFragment,
) {
    flow.collect(DeleteStatusCollector(fragment))
}
