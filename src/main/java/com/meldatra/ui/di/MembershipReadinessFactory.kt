/*
 * Assembles a MembershipReadiness from the OpenIM client manager and the global OpenIM event hub.
 * It gives a synchronous readiness check plus one merged stream of Unit signals. That stream fires
 * when login becomes ready and whenever a conversation changes, so a listener can retry membership
 * work.
 */
package com.meldatra.ui.di

import com.meldatra.openim.client.OpenIMClientManager
import com.meldatra.openim.event.OpenIMEvent
import com.meldatra.openim.event.OpenIMEventHub
import com.meldatra.ui.common.memberSearch.MembershipReadiness
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MembershipReadinessFactory : (Scope, ParametersHolder) -> MembershipReadiness {
    override fun invoke(scope: Scope, parameters: ParametersHolder): MembershipReadiness {
        val clientManager = scope.get<OpenIMClientManager>()
        // Fires once the client reports its login ready for the current session.
        val clientReadySignals =
            combine(clientManager.sessionEpoch, clientManager.loginReady) { _, ready ->
                ready
            }.filter { it }
                .map { }

        val conversationReadySignals = OpenIMEventHub.events
            .filterIsInstance<OpenIMEvent.Conversation>()
            .filter { it is OpenIMEvent.Conversation.Changed }
            .map { }

        return MembershipReadiness(
            isReady = { clientManager.loginReady.value },
            signals = merge(clientReadySignals, conversationReadySignals),
        )
    }
}
