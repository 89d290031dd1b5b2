/*
 * Builds the business badge repository from several inputs: the chat server repository, the
 * business account lifecycle state, a viewer source, a background coroutine scope, the
 * connection-established events from the event hub, and a monotonic clock. The viewer source works
 * out the viewer again on every call. It returns null while no user is signed in. Otherwise it
 * returns a viewer whose scope key changes whenever the user, the last effective entry code or the
 * session epoch changes.
 */
package com.meldatra.openim.di

import android.os.SystemClock
import com.meldatra.core.preferences.PreferencesManager
import com.meldatra.core.repository.contract.BusinessBadgeViewer
import com.meldatra.core.repository.contract.IBusinessAccountRepository
import com.meldatra.core.repository.contract.IBusinessBadgeRepository
import com.meldatra.openim.client.OpenIMClientManager
import com.meldatra.openim.event.OpenIMEvent
import com.meldatra.openim.event.OpenIMEventHub
import com.meldatra.openim.repository.BusinessBadgeRepository
import com.meldatra.openim.repository.BusinessBadgeViewerSource
import com.meldatra.openim.repository.ChatServerRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterIsInstance
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object BusinessBadgeRepositoryFactory : (Scope, ParametersHolder) -> IBusinessBadgeRepository {
    override fun invoke(scope: Scope, parameters: ParametersHolder): IBusinessBadgeRepository {
        // The client and preferences are captured by the viewer-source lambda below, so each call
        // reads their current values, not values from construction time.
        val client = scope.get<OpenIMClientManager>()
        val preferences = scope.get<PreferencesManager>()
        // SupervisorJob keeps a failing child coroutine from cancelling its siblings, and
        // Dispatchers.Default runs the work off the main thread.
        return BusinessBadgeRepository(
            chatServerRepository = scope.get<ChatServerRepository>(),
            lifecycleState = scope.get<IBusinessAccountRepository>().lifecycleState,
            viewerSource = BusinessBadgeViewerSource { badgeViewer(client, preferences) },
            scope = CoroutineScope(SupervisorJob() + Dispatchers.Default),
            reconnects = OpenIMEventHub.events.connectedEvents(),
            nowMs = { SystemClock.elapsedRealtime() },
        )
    }

    // The session id combines user, entry code and session epoch.
    private fun badgeViewer(client: OpenIMClientManager, preferences: PreferencesManager): BusinessBadgeViewer? {
        val userId = client.currentUserID
        // A viewer exists only when the client reports logged in and the user id is non-blank;
        // failing either check gives null.
        if (!client.isLoggedIn || userId.isBlank()) return null
        val businessEntryCode = preferences.lastEffectiveEntryCode
        // Reads a snapshot of the epoch at call time, so a later epoch bump produces a different
        // key on the next call.
        val epoch = client.sessionEpoch.value
        // For example, user u1 with entry code ABC at epoch 3 gets the scope key "u1|ABC|3".
        return BusinessBadgeViewer(
            userID = userId,
            scopeKey = "$userId|$businessEntryCode|$epoch",
        )
    }

    /**
     * filterIsInstance drops every other event type and narrows the flow's element type to
     * Connected.
     */
    private fun Flow<OpenIMEvent>.connectedEvents(): Flow<OpenIMEvent.Connection.Connected> =
        this.filterIsInstance<OpenIMEvent.Connection.Connected>()
}
