/*
 * Works like ShowWithState but can also mark an automatic follow-up query as scheduled. State,
 * revision and shown state are overwritten, and serverUnknown is cleared.
 */
package com.meldatra.core.kickpurge

class ShowWithStateAndAutoQuery : (KickPurgeJob) -> KickPurgeJob {
    private val outcome: KickPurgeOutcome
    private val revision: Long
    private val shownState: String
    private val forceAutoQuery: Boolean

    override fun invoke(job: KickPurgeJob): KickPurgeJob = withStateAndAutoQuery(job)

    /**
     * autoQueryScheduled is sticky: true stays true even when forceAutoQuery is false, so this
     * mapper can set the flag but never reset it.
     */
    fun withStateAndAutoQuery(job: KickPurgeJob): KickPurgeJob = job.copy(state = outcome.state.value, revision = revision, shownState = shownState, autoQueryScheduled = job.autoQueryScheduled || forceAutoQuery, serverUnknown = false)

    constructor(outcome: KickPurgeOutcome, revision: Long, shownState: String, forceAutoQuery: Boolean) {
        this.outcome = outcome
        this.revision = revision
        this.shownState = shownState
        this.forceAutoQuery = forceAutoQuery
    }
}
