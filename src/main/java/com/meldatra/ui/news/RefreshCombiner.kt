/*
 * Merges two refresh flags: true when either one is true.
 */
package com.meldatra.ui.news

class RefreshCombiner {
    suspend fun combine(first: Boolean, second: Boolean): Boolean {
        return first || second
    }
}
