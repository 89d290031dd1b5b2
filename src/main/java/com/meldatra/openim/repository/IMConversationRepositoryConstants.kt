package com.meldatra.openim.repository

private const val DROP_DRAIN_EVENT_CAP = 129
private const val DROP_DRAIN_QUIET_MS = 300L
private const val DROP_LOG_SPACING_MS = 1_000L
private const val INITIAL_SYNC_FINISH_GRACE_MS = 10_000L
private const val INITIAL_SYNC_MAX_MS = 600_000L
private const val INITIAL_SYNC_READ_GAP_MS = 3_000L

internal val DROP_REREAD_RETRY_DELAYS_MS = longArrayOf(1_000L, 3_000L)

const val SERVER_REFRESH_TIMEOUT_MS = 20_000L
