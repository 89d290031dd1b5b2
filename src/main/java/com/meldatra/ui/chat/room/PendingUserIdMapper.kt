/*
 * Maps card element data to its user ID, or to null when the ID is missing or blank.
 */
package com.meldatra.ui.chat.room

import com.meldatra.core.database.entity.CardElemData

internal object PendingUserIdMapper : (CardElemData) -> String? {
    /**
     * For example, "u1" maps to "u1", while null, "" and "  " all map to null.
     */
    override fun invoke(it: CardElemData): String? =
        it.userID?.takeIf { id -> id.isNotBlank() }
}
