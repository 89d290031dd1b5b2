/*
 * Works out whether the current user may create a group and publishes the answer as a StateFlow of
 * GroupCreationAvailability. It combines three inputs: the server's app config (fetched on
 * demand), the business identity user type (collected from the account repository), and server
 * denials reported by callers. All of this lives in one immutable PolicySnapshot, which is
 * replaced under a single lock, and every change is republished. The organization generation and
 * the denial epoch act as counters that let late refresh results and stale attempt tokens be
 * recognised and dropped. Config fetches are coalesced so that only one runs at a time.
 */
package com.meldatra.openim.repository

import com.meldatra.core.repository.contract.GroupCreationAvailability
import com.meldatra.core.repository.contract.GroupCreationInvalidationReason
import com.meldatra.core.repository.contract.GroupCreationRefreshReason
import com.meldatra.core.repository.contract.GroupCreationSessionToken
import com.meldatra.core.repository.contract.IBusinessAccountRepository
import com.meldatra.core.repository.contract.IGroupCreationPolicyRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import timber.log.Timber

class GroupCreationPolicyRepository(
    private val chatServerRepository: ChatServerRepository,
    private val businessAccountRepository: IBusinessAccountRepository,
    private val repositoryScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
) : IGroupCreationPolicyRepository {

    /**
     * Default values mean no config is loaded, there is no denial and no session has begun, so a
     * fresh snapshot calculates to PENDING.
     */
    data class PolicySnapshot(
        val loadState: ConfigLoadState = ConfigLoadState.Unknown,
        val authoritativeDenied: Boolean = false,
        val organizationGeneration: Long = 0L,
        val denialEpoch: Long = 0L,
        val identityUserType: Int = 0,
        val identityReady: Boolean = false,
        val identitySessionActive: Boolean = false
    )

    /**
     * Records the counters at the moment a fetch starts, so the result can be checked against the
     * current snapshot when it arrives.
     */
    data class RefreshCapture(
        val organizationGeneration: Long,
        val denialEpoch: Long
    )

    sealed interface ConfigLoadState {
        data object Unknown : ConfigLoadState
        data class Ready(val allowMemberCreateGroup: Boolean?) : ConfigLoadState
    }

    /**
     * Guards snapshot, refreshActive and refreshPending, and every availability publish.
     */
    private val lock = Any()
    private var snapshot = PolicySnapshot()
    /**
     * refreshActive is true while a fetch is running. refreshPending records that at least one
     * more request arrived during that fetch, and several such requests collapse into a single
     * later fetch.
     */
    private var refreshActive = false
    private var refreshPending = false

    private val _availability = MutableStateFlow(GroupCreationAvailability.PENDING)
    override val availability: StateFlow<GroupCreationAvailability> = _availability.asStateFlow()

    init {
        repositoryScope.launch {
            businessAccountRepository.effectiveUserType.collectLatest { identity ->
                synchronized(lock) {
                    // collectLatest can deliver a value that has since been overtaken, so the
                    // emission is only applied if it still matches the repository's current value.
                    val current = businessAccountRepository.effectiveUserType.value
                    if (identity != current) {
                        Timber.d("Discard stale business identity emission=%d current=%d", identity, current)
                        return@collectLatest
                    }
                    snapshot = snapshot.copy(
                        identityUserType = identity,
                        identityReady = snapshot.identitySessionActive && identity != 0
                    )
                    publishAvailabilityLocked()
                }
            }
        }
    }

    override fun beginAuthenticatedSession() {
        synchronized(lock) {
            val identity = businessAccountRepository.effectiveUserType.value
            // Here the nonzero check alone sets identityReady, because this call is what makes the
            // session active.
            snapshot = snapshot.copy(
                identityUserType = identity,
                identityReady = identity != 0,
                identitySessionActive = true
            )
            publishAvailabilityLocked()
        }
    }

    override fun invalidate(reason: GroupCreationInvalidationReason) {
        synchronized(lock) {
            // Resets every field to its default, which also clears identitySessionActive until
            // beginAuthenticatedSession is called again. The generation is incremented, so tokens
            // and in-flight fetches captured before this point no longer match. refreshActive is
            // left as it is, so a running fetch finishes and its result is discarded.
            snapshot = PolicySnapshot(
                organizationGeneration = snapshot.organizationGeneration + 1L,
                denialEpoch = snapshot.denialEpoch
            )
            refreshPending = false
            publishAvailabilityLocked()
        }
    }

    override fun recordAuthoritativeDenial(attemptToken: GroupCreationSessionToken) {
        val shouldRefresh = synchronized(lock) {
            // A token from an earlier generation, for example 3 while the snapshot is at 4, is
            // ignored, and so is any denial that arrives outside a session.
            if (
                !snapshot.identitySessionActive ||
                attemptToken.generation != snapshot.organizationGeneration
            ) return@synchronized false
            // Raising the denial epoch makes any fetch already in flight stale, so its result
            // cannot clear this denial.
            snapshot = snapshot.copy(
                authoritativeDenied = true,
                denialEpoch = snapshot.denialEpoch + 1L
            )
            publishAvailabilityLocked()
            true
        }
        // The refresh is requested outside the lock because requestRefresh takes the lock itself.
        if (shouldRefresh) {
            requestRefresh(GroupCreationRefreshReason.SERVER_DENIED_20738)
        }
    }

    /**
     * Returns a token only while availability is ALLOWED. The token carries the current
     * generation, which recordAuthoritativeDenial later checks.
     */
    override fun captureAllowedSessionToken(): GroupCreationSessionToken? = synchronized(lock) {
        if (!snapshot.identitySessionActive) return@synchronized null
        if (calculateAvailabilityLocked() != GroupCreationAvailability.ALLOWED) return@synchronized null
        GroupCreationSessionToken(snapshot.organizationGeneration)
    }

    override fun requestRefresh(reason: GroupCreationRefreshReason) {
        val capture = synchronized(lock) {
            if (!snapshot.identitySessionActive) return@synchronized null
            if (refreshActive) {
                refreshPending = true
                null
            } else {
                refreshActive = true
                RefreshCapture(snapshot.organizationGeneration, snapshot.denialEpoch)
            }
        }
        capture?.let { launchRefresh(it) }
    }

    private fun launchRefresh(capture: RefreshCapture) {
        repositoryScope.launch {
            try {
                val result = chatServerRepository.getAppConfig().first()
                synchronized(lock) {
                    // Ignore results fetched for an organization or denial state that has since changed
                    val sameSession = capture.organizationGeneration == snapshot.organizationGeneration &&
                        capture.denialEpoch == snapshot.denialEpoch
                    if (sameSession && result.isSuccess) {
                        val data = result.data
                        if (data != null) {
                            val allow = data.allowMemberCreateGroup
                            // A config that still forbids member creation keeps an existing
                            // denial. Any other value, including null, clears it. For example, if
                            // a denial was recorded and the server then reports true, availability
                            // becomes ALLOWED.
                            snapshot = snapshot.copy(
                                loadState = ConfigLoadState.Ready(allow),
                                authoritativeDenied = if (allow == false) {
                                    snapshot.authoritativeDenied
                                } else {
                                    false
                                }
                            )
                            publishAvailabilityLocked()
                        }
                    }
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                Timber.w(error, "Group creation policy refresh failed")
            } finally {
                // Run a refresh that was requested while this one was in flight
                val next = synchronized(lock) {
                    refreshActive = false
                    if (!refreshPending) return@synchronized null
                    refreshPending = false
                    // The follow-up fetch keeps refreshActive set and takes a new capture from the
                    // current snapshot, not the counters of the fetch that just ended.
                    refreshActive = true
                    RefreshCapture(snapshot.organizationGeneration, snapshot.denialEpoch)
                }
                next?.let(::launchRefresh)
            }
        }
    }

    private fun publishAvailabilityLocked() {
        _availability.value = calculateAvailabilityLocked()
    }

    /**
     * Checks run in order: a denial wins, then a missing config gives PENDING, then a config that
     * allows or leaves the flag null gives ALLOWED. Only an explicit false falls through to the
     * identity checks.
     */
    private fun calculateAvailabilityLocked(): GroupCreationAvailability {
        if (snapshot.authoritativeDenied) return GroupCreationAvailability.DENIED
        if (snapshot.loadState is ConfigLoadState.Unknown) {
            return GroupCreationAvailability.PENDING
        }
        val ready = snapshot.loadState as ConfigLoadState.Ready
        if (ready.allowMemberCreateGroup != false) {
            return GroupCreationAvailability.ALLOWED
        }
        if (!snapshot.identityReady) {
            return GroupCreationAvailability.PENDING
        }
        // Members may not create groups: user type 2 is still allowed, user type 1 is denied
        return when (snapshot.identityUserType) {
            2 -> GroupCreationAvailability.ALLOWED
            1 -> GroupCreationAvailability.DENIED
            else -> GroupCreationAvailability.PENDING
        }
    }
}
