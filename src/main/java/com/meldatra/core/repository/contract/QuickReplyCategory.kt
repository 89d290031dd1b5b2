/*
 * Pairs a category id with a name, and data-class equality compares both fields.
 */
package com.meldatra.core.repository.contract

data class QuickReplyCategory(
    val id: String,
    val name: String
)
