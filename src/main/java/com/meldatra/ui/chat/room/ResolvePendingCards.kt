package com.meldatra.ui.chat.room

import androidx.lifecycle.viewModelScope
import com.meldatra.core.database.entity.CardResolveState
import com.meldatra.openim.bridge.awaitOpenIM
import io.openim.android.sdk.models.UserInfo
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Resolves the room's name cards still loading: their users are asked for once (those not asked for already), and
 * each card gets its user's nickname and face (RESOLVED), or turns FAILED when the user can't be had.
 */
internal fun BaseChatViewModel.resolvePendingCards() {
    val userIds = _messages.value.asSequence()
        .filter(PendingUserIdsCardContentFilter)
        .mapNotNull(PendingUserIdsCardElemSelector)
        .filter(PendingUserIdsResolvingFilter)
        .mapNotNull(PendingUserIdMapper)
        .distinct()
        .filter { resolvingCardUserIds.add(it) }
        .toList()
    if (userIds.isEmpty()) return
    viewModelScope.launch {
        val users = runCatching { awaitOpenIM<List<UserInfo>> { ResolveCardUserInfoRequest(userIds)(it) } }.getOrNull()
        resolvingCardUserIds.removeAll(userIds.toSet())
        _messages.update { list ->
            list.map { m ->
                val card = m.cardElem?.takeIf { PendingUserIdsCardContentFilter(m) && PendingUserIdsResolvingFilter(it) }
                    ?: return@map m
                val userId = PendingUserIdMapper(card)?.takeIf { it in userIds } ?: return@map m
                val user = users?.firstOrNull { it.userID == userId }
                m.copy(
                    cardElem = if (user == null) {
                        card.copy(resolveState = CardResolveState.FAILED)
                    } else {
                        card.copy(nickname = user.nickname, faceURL = user.faceURL, resolveState = CardResolveState.RESOLVED)
                    },
                )
            }
        }
        formatAndEmitMessages()
    }
}
