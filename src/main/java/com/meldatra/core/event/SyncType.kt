package com.meldatra.core.event

/** Kind of data sync reported to [VChatEventListener.onSyncStarted] / onSyncCompleted. */
enum class SyncType {
    INITIAL,
    INCREMENTAL,
}
