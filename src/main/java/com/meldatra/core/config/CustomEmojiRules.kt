package com.meldatra.core.config

import com.meldatra.core.repository.contract.IBusinessAccountRepository
import com.meldatra.openim.api.model.AccountLimits
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Shared pure rules for custom emoji publish.
 */
object CustomEmojiRules {

    const val ABSOLUTE_MAX_FILE_SIZE_MB = 5

    private const val BYTES_PER_MB = 1_048_576L

    val SUPPORTED_MIME_TYPES: Set<String> = setOf(
        "image/png",
        "image/jpeg",
        "image/gif",
        "image/webp"
    )

    /**
     * The user's effective custom emoji publish limit (in MB), capped by the
     * absolute cap. `null` means a custom emoji cannot be published —
     * either limits are unknown or the effective limit is zero.
     */
    fun effectiveLimitMb(limits: AccountLimits?): Int? {
        val maxFileSizeMb = limits?.maxFileSizeMB
        // Zero or negative limits count as unpublishable, the same as unknown limits.
        if (maxFileSizeMb == null || maxFileSizeMb <= 0) return null
        // Example: a limit of 8 gives 5; a limit of 3 stays 3.
        return minOf(maxFileSizeMb, ABSOLUTE_MAX_FILE_SIZE_MB)
    }

    /**
     * Widens to Long before multiplying so large values cannot overflow Int; 5 gives 5_242_880.
     */
    fun bytesOf(mb: Int): Long = mb.toLong() * BYTES_PER_MB

    /**
     * Resolves the effective custom emoji publish limit.
     * Starts refreshing the limit source for the cached account type while
     * refreshing the status; if the account type changed, the first refresh is
     * cancelled and the source for the new type is refreshed instead:
     * - Legacy fallback allowed: [IBusinessAccountRepository.getMyLimits].
     * - Otherwise: [IBusinessAccountRepository.getEffectiveLimits].
     */
    suspend fun resolveLimitMb(repo: IBusinessAccountRepository): Int? = coroutineScope {
        // The mode is read before the status refresh so the matching source refresh can run
        // alongside it.
        val legacyBefore = repo.allowsLegacyUserTypeFallback()
        val initialRefreshJob = async { refreshLimitSource(repo, legacyBefore) }
        repo.refreshStatus()
        val legacyAfter = repo.allowsLegacyUserTypeFallback()
        if (legacyAfter == legacyBefore) {
            initialRefreshJob.await()
        } else {
            // That source no longer matches the mode, so its result would go unused.
            initialRefreshJob.cancel()
            refreshLimitSource(repo, legacyAfter)
        }
        // The fallback branch reads the cached myLimits, which refreshMyLimits has just updated.
        if (legacyAfter) {
            effectiveLimitMb(repo.myLimits.value)
        } else {
            effectiveLimitMb(repo.getEffectiveLimits(0))
        }
    }

    private suspend fun refreshLimitSource(
        repo: IBusinessAccountRepository,
        legacy: Boolean
    ) {
        if (legacy) {
            repo.refreshMyLimits()
        } else {
            repo.refreshConfig()
        }
    }
}
