/*
 * Submits kick-purge requests and queries their status through the OpenIM group manager, turning
 * each SDK callback result into a KickPurgeCallResult. Submit and query both go through one
 * private helper that switches to the IO dispatcher, suspends on the SDK callback through
 * awaitOpenIM, and maps the result together with the requestId. Parsing a result event only passes
 * the JSON to the mapper and makes no SDK call.
 */
package com.meldatra.openim.repository

import com.meldatra.core.kickpurge.KickPurgeCallResult
import com.meldatra.core.kickpurge.KickPurgeOutcome
import com.meldatra.core.repository.contract.IKickPurgeRepository
import com.meldatra.openim.bridge.OpenIMException
import com.meldatra.openim.bridge.awaitOpenIM
import com.meldatra.openim.mapper.KickPurgeMapper
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.KickPurgeRequest
import io.openim.android.sdk.models.KickPurgeResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.util.concurrent.CancellationException

/**
 * OpenIM-backed [IKickPurgeRepository].
 *
 * Bridges ONLY to the two `GroupManager` kick-purge methods. Calls run on [Dispatchers.IO]; mapping
 * is delegated to the pure [KickPurgeMapper].
 */
class IMKickPurgeRepository : IKickPurgeRepository {

    /**
     * The same requestId goes into the SDK request and to the helper, so mapping gets it alongside
     * the result.
     */
    override suspend fun submit(
        groupId: String,
        targetUserId: String,
        requestId: String,
    ): KickPurgeCallResult = call(requestId) { callback ->
        OpenIMClient.getInstance().groupManager.submitKickPurge(
            callback,
            KickPurgeRequest().apply {
                this.groupID = groupId
                this.targetUserID = targetUserId
                this.requestID = requestId
            },
        )
    }

    override suspend fun query(requestId: String): KickPurgeCallResult =
        call(requestId) { callback ->
            OpenIMClient.getInstance().groupManager.queryKickPurgeStatus(callback, requestId)
        }

    override fun parseResultEvent(json: String): KickPurgeOutcome? =
        KickPurgeMapper.parseResultEvent(json)

    private suspend fun call(
        requestId: String,
        block: (OnBase<KickPurgeResult>) -> Unit,
    ): KickPurgeCallResult = withContext(Dispatchers.IO) {
        try {
            val result = awaitOpenIM(block)
            val outcome = KickPurgeMapper.toOutcome(result, requestId)
            // A null from the mapper is reported as Missing, not Failed, because the call itself
            // succeeded.
            if (outcome != null) KickPurgeCallResult.Found(outcome) else KickPurgeCallResult.Missing
        } catch (e: CancellationException) {
            throw e
        } catch (e: OpenIMException) {
            // Typed service error — reported with its errCode.
            Timber.w("IMKickPurgeRepository: call failed, errCode=%d", e.errCode)
            KickPurgeCallResult.Failed(e.errCode)
        } catch (e: Exception) {
            // Any other error has no service errCode — report it under the catch-all code.
            Timber.w(e, "IMKickPurgeRepository: call threw")
            KickPurgeCallResult.Failed(UNCLASSIFIED_ERR_CODE)
        }
    }

    private companion object {
        /**
         * Used when the error carries no service code, for example when the mapper or the SDK
         * bridge throws something other than OpenIMException.
         */
        const val UNCLASSIFIED_ERR_CODE = -1
    }
}
