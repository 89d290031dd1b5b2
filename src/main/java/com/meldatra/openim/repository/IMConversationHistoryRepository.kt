package com.meldatra.openim.repository

/**
 * Shared text for reporting a missing history boundary row.
 */
private const val MISSING_ROW = "History boundary row unavailable"
