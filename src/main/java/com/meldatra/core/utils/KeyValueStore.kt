package com.meldatra.core.utils

/**
 * Small persistent key-value store the telemetry keeps its counters and dates in.
 */
interface KeyValueStore {
    fun getLong(key: String, defaultValue: Long): Long

    fun getString(key: String): String?

    fun putLong(key: String, value: Long)

    fun putString(key: String, value: String)
}
