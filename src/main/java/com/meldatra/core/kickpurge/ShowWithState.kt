/*
 * Applies an outcome's state together with an explicit revision and shown state, and always clears
 * serverUnknown.
 */
package com.meldatra.core.kickpurge

class ShowWithState : (KickPurgeJob) -> KickPurgeJob {
    private val outcome: KickPurgeOutcome
    private val revision: Long
    private val shownState: String

    override fun invoke(job: KickPurgeJob): KickPurgeJob = withState(job)

    fun withState(job: KickPurgeJob): KickPurgeJob = job.copy(state = outcome.state.value, revision = revision, shownState = shownState, serverUnknown = false)

    /**
     * The revision comes in as its own argument rather than from outcome.revision, so the caller
     * chooses which value is stored.
     */
    constructor(outcome: KickPurgeOutcome, revision: Long, shownState: String) {
        this.outcome = outcome
        this.revision = revision
        this.shownState = shownState
    }
}
