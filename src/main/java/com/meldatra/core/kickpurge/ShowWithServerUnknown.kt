/*
 * Copies the outcome's state and a chosen shown state onto a job, keeping its revision and
 * autoQueryScheduled as they were.
 */
package com.meldatra.core.kickpurge

class ShowWithServerUnknown : (KickPurgeJob) -> KickPurgeJob {
    private val outcome: KickPurgeOutcome
    private val shownState: String
    private val forceServerUnknown: Boolean

    override fun invoke(job: KickPurgeJob): KickPurgeJob = withServerUnknown(job)

    /**
     * serverUnknown can only be switched on here: an existing true stays true, and
     * forceServerUnknown set to true turns false into true.
     */
    fun withServerUnknown(job: KickPurgeJob): KickPurgeJob = job.copy(state = outcome.state.value, shownState = shownState, serverUnknown = job.serverUnknown || forceServerUnknown)

    constructor(outcome: KickPurgeOutcome, shownState: String, forceServerUnknown: Boolean) {
        this.outcome = outcome
        this.shownState = shownState
        this.forceServerUnknown = forceServerUnknown
    }
}
