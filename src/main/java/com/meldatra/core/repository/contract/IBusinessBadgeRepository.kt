/*
 * Badge visibility contract: featureEnabled is a nullable Boolean flow, visibility maps IDs to
 * flags, and request takes a collection of user IDs; constants name a batch size of 100 and a user
 * ID length of 128.
 */
package com.meldatra.core.repository.contract

import kotlinx.coroutines.flow.StateFlow

interface IBusinessBadgeRepository {
    companion object {
        const val MAX_BATCH_SIZE = 100
        const val MAX_USER_ID_LENGTH = 128
        const val ERR_DECODE = -1
    }

    val featureEnabled: StateFlow<Boolean?>

    val visibility: StateFlow<Map<String, Boolean>>

    fun clear()

    fun currentViewer(): BusinessBadgeViewer?

    suspend fun getPreference(): BusinessBadgeResult<BusinessBadgePreference>

    fun refreshOwn()

    fun request(userIDs: Collection<String>)

    suspend fun setShowBusinessBadge(show: Boolean): BusinessBadgeResult<Unit>
}
