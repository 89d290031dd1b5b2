/*
 * Holds three separate badge flags; nothing here ties one flag to another.
 */
package com.meldatra.core.repository.contract

data class BusinessBadgePreference(
    val showBusinessBadge: Boolean,
    val canSetBusinessBadge: Boolean,
    val businessBadgeVisible: Boolean
)
