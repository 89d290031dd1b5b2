/*
 * Sets both the stored and the shown state of a job to KickPurgeState.UNKNOWN's value, leaving
 * serverUnknown and revision untouched.
 */
package com.meldatra.core.kickpurge

class MarkUnknown : (KickPurgeJob) -> KickPurgeJob {
    override fun invoke(job: KickPurgeJob): KickPurgeJob = markUnknown(job)

    fun markUnknown(job: KickPurgeJob): KickPurgeJob = job.copy(state = KickPurgeState.UNKNOWN.value, shownState = KickPurgeState.UNKNOWN.value)
}
