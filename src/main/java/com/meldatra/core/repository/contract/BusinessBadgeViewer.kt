/*
 * Names a badge viewer by a user ID paired with a scope key.
 */
package com.meldatra.core.repository.contract

data class BusinessBadgeViewer(
    val userID: String,
    val scopeKey: String
)
