/*
 * Search tabs with fixed indices 0 to 3 in declaration order.
 */
package com.meldatra.core.entity.kotlin

enum class SearchTab(val index: Int) {
    ALL(0),
    CONTACTS(1),
    GROUPS(2),
    CHAT(3)
}
