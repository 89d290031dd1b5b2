/*
 * Loads the inviter's profile for a group call invitation, returning null when the id is missing
 * or the lookup fails.
 */
package com.meldatra.core.call.data.repository

import com.meldatra.core.repository.contract.UserProfileInfo
import kotlin.coroutines.cancellation.CancellationException
import timber.log.Timber

/** 拉 inviter profile,失败返 null;[inviterId] 为空时直接返 null。 */
internal suspend fun fetchInviterProfileOrNull(
    impl: CallRepositoryActorImpl,
    inviterId: Long?,
): UserProfileInfo? {
    if (inviterId == null) return null
    return try {
        impl.friendRepository.getUserProfileInfo(inviterId)
    } catch (e: CancellationException) {
        // Listed before the Throwable clause, which would otherwise swallow cancellation.
        throw e
    } catch (e: Throwable) {
        Timber.w(e, "group-call enrich: getUserProfileInfo failed for inviter $inviterId")
        null
    }
}
