/*
 * Keeps a published list of group members whose nicknames and remarks are merged from a one-shot
 * nickname lookup and a continuously collected friend list, all tied to a session made of user id
 * plus epoch. Public calls launch on the supplied scope and change private fields, which
 * publishState folds into a fresh State. setMembers starts a resolve and, when the session differs
 * from the one last seen, drops cached names and restarts friend collection. A generation counter
 * lets beginMembershipLoad and newer resolves make an in-flight nickname result stale, and any
 * session mismatch publishes an empty snapshot.
 */
package com.meldatra.ui.common.memberSearch

import com.meldatra.core.core.VChatCore
import com.meldatra.core.database.entity.FriendEntity
import com.meldatra.core.entity.kotlin.GroupUser
import com.meldatra.core.repository.contract.IFriendRepository
import com.meldatra.core.utils.CacheUtils
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import timber.log.Timber

/**
 * Resolves display names for group members from the local friend list and from
 * one batched nickname lookup. Both sources check the session before publishing;
 * the lookup also checks its generation.
 */
class GroupMemberNames(
    private val scope: CoroutineScope,
    private val friends: IFriendRepository,
    private val sessionUser: () -> Long = { CacheUtils.getUID() },
    private val sessionEpoch: () -> Long? = {
        runCatching {
            (VChatCore.openIMClientManager.sessionEpoch.value as Number).toLong()
        }.getOrNull()
    },
) {
    // Snapshot for observers; incomplete is set when a name source is missing or failed, and every
    // State built by publishState has hasSnapshot true.
    data class State(
        val members: List<GroupUser> = emptyList(),
        val loading: Boolean = false,
        val incomplete: Boolean = false,
        val isMembershipFailed: Boolean = false,
        val hasSnapshot: Boolean = false,
    )

    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()

    private var friendJob: Job? = null
    private var resolveJob: Job? = null
    // Bumped by each resolve and by beginMembershipLoad; a nickname request stores and publishes
    // only while its captured value still matches.
    private var generation = 0L
    private var loading = false
    private var membershipFailed = false
    private var friendsFailed = false
    private var members: List<GroupUser> = emptyList()
    private var friendEntities: List<FriendEntity>? = null
    private var globalNames: Map<String, String> = emptyMap()
    // Session the cached friend list and nicknames belong to; null until the first setMembers.
    private var activeSession: Pair<Long, Long?>? = null

    fun setMembers(members: List<GroupUser>) {
        // Copies are taken before launching, so later changes to the caller's objects do not alter
        // the stored list.
        val incomingMembers = members.map { it.copy() }
        scope.launch {
            val session = currentSession()
            loading = false
            membershipFailed = false
            this@GroupMemberNames.members = incomingMembers
            // On the first call or a new user or epoch, names from the old session are cleared and
            // friend collection restarts for the new one.
            if (activeSession != session) {
                friendJob?.cancel()
                globalNames = emptyMap()
                friendEntities = null
                activeSession = session
                friendsFailed = false
                observeFriends(session)
            }
            resolve()
        }
    }

    fun beginMembershipLoad() {
        scope.launch {
            resolveJob?.cancel()
            // Invalidates any outstanding nickname request, so its result is neither stored nor
            // published while membership reloads.
            generation += 1
            loading = true
            membershipFailed = false
            mutableState.value = mutableState.value.copy(
                loading = true,
                isMembershipFailed = false,
            )
        }
    }

    fun updateMembers(members: List<GroupUser>) {
        scope.launch {
            // Names are not re-resolved here; members absent from globalNames keep their own
            // nickname, and the current loading flag carries over.
            this@GroupMemberNames.members = members.map { it.copy() }
            publishState(loading = mutableState.value.loading)
        }
    }

    fun membershipLoadFailed() {
        scope.launch {
            loading = false
            membershipFailed = true
            mutableState.value = mutableState.value.copy(
                loading = false,
                incomplete = true,
                isMembershipFailed = true,
            )
        }
    }

    private fun resolve() {
        resolveJob?.cancel()
        generation += 1
        val requestGeneration = generation
        val session = activeSession
        // Duplicate members share one id, so each id is requested once.
        val userIds = members.map { it.memberId() }.distinct()
        val requested = userIds.toHashSet()
        publishState(loading = userIds.isNotEmpty())
        resolveJob = scope.launch {
            try {
                val names = friends.getUserNicknames(userIds)
                // Names are kept only if no newer resolve or membership load began and the session
                // is unchanged; filterKeys drops ids that were not requested.
                if (requestGeneration == generation && currentSession() == session) {
                    globalNames = globalNames + names.filterKeys { userId -> userId in requested }
                }
            } catch (exception: CancellationException) {
                throw exception
            } catch (exception: Exception) {
                Timber.w(exception, "Group member global names unavailable")
            } finally {
                // A superseded or cancelled request leaves the loading flag to the request that
                // replaced it.
                if (requestGeneration == generation && currentCoroutineContext().isActive) {
                    publishState(loading = false)
                }
            }
        }
    }

    fun retryResolve() {
        scope.launch {
            // The session changed without setMembers; publishState then emits an empty snapshot
            // instead of stale names.
            if (activeSession != currentSession()) {
                publishState(loading = false)
                return@launch
            }
            // Friend collection restarts only after it had failed.
            if (friendsFailed) activeSession?.let(::observeFriends)
            resolve()
        }
    }

    private fun observeFriends(session: Pair<Long, Long?>) {
        friendJob?.cancel()
        friendsFailed = false
        friendJob = scope.launch {
            try {
                friends.getFriendList(session.first)
                    .collect { list ->
                        if (currentSession() != session) {
                            publishState(loading = false)
                            return@collect
                        }
                        friendEntities = list
                        publishState(loading = mutableState.value.loading)
                    }
            } catch (exception: CancellationException) {
                throw exception
            } catch (exception: Exception) {
                // Failure is recorded only for the current session; it keeps the state incomplete
                // until retryResolve restarts collection.
                if (currentSession() == session) friendsFailed = true
                publishState(loading = mutableState.value.loading)
                Timber.w(exception, "Group member friend names unavailable")
            }
        }
    }

    private fun publishState(loading: Boolean) {
        val session = currentSession()
        if (activeSession != session) {
            mutableState.value = State(hasSnapshot = true)
            return
        }
        // Once the friend list has loaded, a member who is not a friend gets a null remark; before
        // that, the member's own remark is kept.
        val friendByUserId = friendEntities?.associate { it.userID to it.remark }
        val displayed = members.map { member ->
            val memberId = member.memberId()
            member.copy(
                userNickName = globalNames[memberId] ?: member.userNickName,
                remarkName = if (friendByUserId == null) member.remarkName else friendByUserId[memberId],
            )
        }
        // Also true while a load started by beginMembershipLoad is pending, even if the caller
        // passes false.
        val stillLoading = loading || this.loading
        // Example: with friends loaded and no failures, member "42" missing from globalNames with
        // a blank nickname makes the state incomplete; with nickname "Ann" it does not.
        val incomplete = membershipFailed || friendEntities == null || friendsFailed || displayed.any { member ->
            val memberId = member.memberId()
            memberId !in globalNames && member.userNickName.isNullOrBlank()
        }
        mutableState.value = State(
            members = displayed,
            loading = stillLoading,
            incomplete = incomplete,
            isMembershipFailed = membershipFailed,
            hasSnapshot = true,
        )
    }

    private fun GroupUser.memberId(): String {
        // Example: a blank openIMUserID with userId 42 gives "42".
        return openIMUserID.ifBlank { userId.toString() }
    }

    private fun currentSession(): Pair<Long, Long?> {
        // The default epoch is null when its lookup throws, so two such sessions compare equal by
        // user id alone.
        return sessionUser() to sessionEpoch()
    }
}
