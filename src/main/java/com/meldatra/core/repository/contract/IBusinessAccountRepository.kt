/*
 * Business-account state is exposed as StateFlows for flags, own and effective user type, limits,
 * config and lifecycle. onSessionReady and onLogout are lifecycle hooks, and suspend methods
 * refresh status, limits and config. getEffectiveLimits and getMaxFileSizeBytes take a peer user
 * type that defaults to 0.
 */
package com.meldatra.core.repository.contract

import com.meldatra.core.utils.FileUtils
import com.meldatra.openim.api.model.AccountLimits
import com.meldatra.openim.api.model.BusinessAccountConfig
import kotlinx.coroutines.flow.StateFlow

interface IBusinessAccountRepository {
    companion object {
        /**
         * Organization error codes for file-size and voice-call rejections.
         */
        const val ERR_ORGANIZATION_FILE_SIZE_LIMIT = 20716
        const val ERR_ORGANIZATION_VOICE_CALL_DISABLED = 20739
    }

    val isBusinessAccount: StateFlow<Boolean>

    val isVoiceCallAllowed: StateFlow<Boolean>

    val isKickPurgeAllowed: StateFlow<Boolean>

    val myUserType: StateFlow<Int>

    val myLimits: StateFlow<AccountLimits?>

    val effectiveUserType: StateFlow<Int>

    val selfEffectiveLimits: StateFlow<AccountLimits?>

    val config: StateFlow<BusinessAccountConfig?>

    val lifecycleState: StateFlow<BusinessLifecycleState>

    fun onSessionReady()

    fun onLogout()

    suspend fun refreshStatus()

    suspend fun refreshMyLimits()

    suspend fun refreshConfig()

    fun allowsLegacyUserTypeFallback(): Boolean

    fun getEffectiveLimits(peerUserType: Int = 0): AccountLimits?

    fun getMaxFileSizeBytes(
        fileType: FileUtils.FILE_TYPE,
        peerUserType: Int = 0,
    ): Long
}
