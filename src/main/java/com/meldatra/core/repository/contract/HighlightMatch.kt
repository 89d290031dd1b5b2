/*
 * One keyword hit, located by its start offset and length.
 */
package com.meldatra.core.repository.contract

data class HighlightMatch(
    val keyword: String,
    val offset: Int,
    val length: Int,
)
