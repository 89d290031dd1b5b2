/*
 * Bounded map of burn settings keyed by a string pair, kept in access order so each read makes
 * that entry the most recently used.
 */
package com.meldatra.openim.repository

import kotlin.Pair

private class BurnDurationsCache :
    LinkedHashMap<Pair<String, String>, IMMessageRepository.BurnSetting>(
        /* initialCapacity = */
        128,
        /* loadFactor = */
        0.75f,
        /* accessOrder = */
        true
    ) {
    /**
     * Checked after each insert: at size 129 the least recently used entry is dropped, so the map
     * never holds more than 128.
     */
    override fun removeEldestEntry(
        eldest: MutableMap.MutableEntry<Pair<String, String>, IMMessageRepository.BurnSetting>?
    ): Boolean = size > 128
}
