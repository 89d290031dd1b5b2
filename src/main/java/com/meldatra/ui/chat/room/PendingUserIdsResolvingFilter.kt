/*
 * Predicate over card elements that passes only cards whose resolve state equals
 * CardResolveState.LOADING.
 */
package com.meldatra.ui.chat.room

import com.meldatra.core.database.entity.CardElemData
import com.meldatra.core.database.entity.CardResolveState

internal object PendingUserIdsResolvingFilter : Function1<CardElemData, Boolean> {
    override fun invoke(card: CardElemData): Boolean {
        return card.resolveState == CardResolveState.LOADING
    }
}
