package com.meldatra.ui.chat.room

import com.meldatra.core.repository.contract.INewMemberCooldownRepository

/**
 * Syncs the new-member cooldown repository with the server time. On success the view model is marked
 * as synced and the room's cooldown clock is bumped so its observers recompute.
 */
internal suspend fun syncCooldownClock(
    repository: INewMemberCooldownRepository,
    model: BaseChatViewModel,
) {
    val ok = repository.syncServerTime()
    // A failed sync leaves the synced flag and the clock unchanged.
    if (ok) {
        model.cooldownClockSynced = true
        // Incrementing guarantees a new value, so every successful sync notifies collectors even
        // when it repeats.
        model._cooldownClock.value = model._cooldownClock.value + 1
    }
}
