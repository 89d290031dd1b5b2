/*
 * Calls revokeExactPresence each time the Long value changes, skipping the first distinct value.
 */
package com.meldatra.openim.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop

suspend fun Flow<Long>.observeSelfIdentity(repository: IMFriendRepository) {
    distinctUntilChanged()
        .drop(1)
        .collect(SelfIdentityRevokeCollector(repository))
}
