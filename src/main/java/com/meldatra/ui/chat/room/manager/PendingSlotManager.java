/*
 * Holds one pending flag for a list slot; evaluatePending sets it, consumePendingBelow clears it
 * once, and reset clears it unconditionally.
 */
package com.meldatra.ui.chat.room.manager;

public final class PendingSlotManager {
    public boolean pending;

    public final void reset() {
        this.pending = false;
    }

    // Marks a slot as pending and returns the position only if it lies within [1, itemCount).
    public final Integer evaluatePending(boolean shouldPend, boolean alreadyHandled, int itemCount, int position) {
        this.pending = shouldPend && !alreadyHandled;
        if (!this.pending) {
            return null;
        }
        if (1 <= position && position < itemCount) {
            return Integer.valueOf(position);
        }
        return null;
    }

    /**
     * Clears the flag whenever it was set and position is above 0, even if position is not below
     * itemCount; for example, itemCount 5 and position 5 clears it and returns null.
     */
    public final Integer consumePendingBelow(int itemCount, int position) {
        if (this.pending && position > 0) {
            this.pending = false;
            if (position < itemCount) {
                return Integer.valueOf(position);
            }
        }
        return null;
    }
}
