/*
 * Moves a job into the submitting state and clears any earlier serverUnknown flag, leaving the
 * other fields unchanged.
 */
package com.meldatra.core.kickpurge

class MarkSubmitting : (KickPurgeJob) -> KickPurgeJob {
    override fun invoke(job: KickPurgeJob): KickPurgeJob = markSubmitting(job)

    fun markSubmitting(job: KickPurgeJob): KickPurgeJob = job.copy(state = "submitting", serverUnknown = false)
}
