package com.meldatra.core.core

/**
 * What an organisation data cleanup achieved: whether the preferences commit went through, and
 * how many OpenIM database files matched and were deleted.
 */
data class OrgCleanupResult(
    val spCommitOk: Boolean,
    val openImDbMatched: Int,
    val openImDbDeleted: Int,
) {
    /** Every step was verified: the preferences were committed and every matched file is gone. */
    val isComplete: Boolean
        get() = spCommitOk && openImDbDeleted == openImDbMatched
}
