/*
 * Asks the OpenIM group manager whether departed-member cleanup is allowed in a group, and asks it
 * to purge a departed member's messages, both on the IO dispatcher. Neither method throws for an
 * SDK failure. Each turns the outcome into a sealed result: an OpenIMException keeps the SDK's
 * errCode, while any other exception or an unreadable SDK reply gets UNCLASSIFIED_ERR_CODE.
 * Cancellation is rethrown. DepartedCleanupMapper turns the SDK models into domain values, and the
 * two methods share no state.
 */
package com.meldatra.openim.repository

import com.meldatra.core.departedcleanup.CapabilityResult
import com.meldatra.core.departedcleanup.DepartedCleanupResult
import com.meldatra.core.repository.contract.IDepartedCleanupRepository
import com.meldatra.openim.bridge.OpenIMException
import com.meldatra.openim.bridge.awaitOpenIM
import com.meldatra.openim.bridge.awaitOpenIMWithErrorDetail
import com.meldatra.openim.mapper.DepartedCleanupMapper
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.models.DepartedMemberCleanupAcceptance
import io.openim.android.sdk.models.DepartedMemberCleanupCapability
import io.openim.android.sdk.models.DepartedMemberCleanupRequest
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * OpenIM adapter for server-side departed-member cleanup.
 *
 * It passes the caller's [requestId] through to the SDK unchanged; it
 * generates no id and retries nothing.
 */
class IMDepartedCleanupRepository : IDepartedCleanupRepository {

    override suspend fun getCapability(groupId: String): CapabilityResult =
        withContext(Dispatchers.IO) {
            try {
                // The callback-based SDK call is suspended on until it answers; an SDK error comes
                // back as the OpenIMException caught below.
                val capability = awaitOpenIM<DepartedMemberCleanupCapability> { callback ->
                    OpenIMClient.getInstance().groupManager
                        .getDepartedMemberCleanupCapability(callback, groupId)
                }
                val allowed = DepartedCleanupMapper.isAllowed(capability)
                // The mapper returns null when it cannot read the capability; that case is
                // reported as an error with no SDK code, not as "not allowed".
                if (allowed != null) CapabilityResult.Allowed(allowed)
                else CapabilityResult.CapabilityError(UNCLASSIFIED_ERR_CODE)
            } catch (e: CancellationException) {
                // This catch must come before the generic Exception catch, or a cancelled caller
                // would get a CapabilityError instead of being cancelled.
                throw e
            } catch (e: OpenIMException) {
                Timber.w("IMDepartedCleanupRepository: capability failed, errCode=%d", e.errCode)
                CapabilityResult.CapabilityError(e.errCode)
            } catch (e: Exception) {
                Timber.w(e, "IMDepartedCleanupRepository: capability threw")
                CapabilityResult.CapabilityError(UNCLASSIFIED_ERR_CODE)
            }
        }

    override suspend fun purge(
        groupId: String,
        targetUserId: String,
        requestId: String
    ): DepartedCleanupResult = withContext(Dispatchers.IO) {
        try {
            val request = DepartedMemberCleanupRequest().apply {
                setGroupID(groupId)
                setTargetUserID(targetUserId)
                setRequestID(requestId)
            }
            // Unlike getCapability, this uses the WithErrorDetail variant, and its exception's
            // errDlt is passed on as the Failure detail.
            val acceptance = awaitOpenIMWithErrorDetail<DepartedMemberCleanupAcceptance> { callback ->
                OpenIMClient.getInstance().groupManager.purgeDepartedMemberMessages(callback, request)
            }
            // The caller's requestId is handed to the mapper together with the SDK acceptance.
            val mapped = DepartedCleanupMapper.toAcceptance(acceptance, requestId)
            if (mapped != null) DepartedCleanupResult.Accepted(mapped)
            else {
                // The SDK returned, but the acceptance cannot be read into a
                // usable result.
                Timber.w("IMDepartedCleanupRepository: acceptance unusable, requestId=%s", requestId)
                // The SDK call itself did not fail, so the purge is reported as Unconfirmed rather
                // than as a Failure.
                DepartedCleanupResult.Unconfirmed
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: OpenIMException) {
            Timber.w(
                "IMDepartedCleanupRepository: purge failed, errCode=%d requestId=%s",
                e.errCode, requestId
            )
            DepartedCleanupResult.Failure(errCode = e.errCode, detail = e.errDlt)
        } catch (e: Exception) {
            Timber.w(e, "IMDepartedCleanupRepository: purge threw, requestId=%s", requestId)
            // With no SDK error available, the detail is an empty string.
            DepartedCleanupResult.Failure(errCode = UNCLASSIFIED_ERR_CODE, detail = "")
        }
    }

    /**
     * Internal, so code in the same module can compare a result's code with UNCLASSIFIED_ERR_CODE.
     */
    internal companion object {
        /**
         * Error code used when no code is available from the SDK (an
         * unclassified failure, or an unusable SDK result).
         */
        const val UNCLASSIFIED_ERR_CODE = -1
    }
}
