/*
 * Works out whether burn-after-reading is on for the room's session.
 */
package com.meldatra.ui.chat.room

import com.meldatra.core.database.entity.MessageSessionEntity
import com.meldatra.core.repository.contract.BurnAfterReadingState

internal class BurnSessionTransform(
    private val fragment: BaseChatFragment
) {
    suspend fun transformSessions(
        session: MessageSessionEntity,
        overrides: Map<*, *>
    ): Boolean {
        // Group rooms use the session's own isPrivateChat flag. One-to-one rooms ask the
        // server-state repository, passing the local flag and burn duration as the session's
        // state.
        if (fragment.viewModel.isGroupChat()) {
            return session.isPrivateChat
        }
        return fragment.conversationServerStateRepository.resolveBurnState(
            session.conversationID,
            BurnAfterReadingState(
                session.isPrivateChat,
                session.burnDuration
            )
        ).isEnabled
    }
}
