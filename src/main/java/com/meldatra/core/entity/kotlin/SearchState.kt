/*
 * Immutable search screen snapshot: keyword, loading flag, per-category result lists, an optional
 * error and an emptiness flag.
 */
package com.meldatra.core.entity.kotlin

data class SearchState(
    val isLoading: Boolean = false,
    val keyword: String = "",
    val allResults: List<SearchAllResult> = emptyList(),
    val contactResults: List<SearchAllResult> = emptyList(),
    val groupResults: List<SearchAllResult> = emptyList(),
    val chatResults: List<SearchAllResult> = emptyList(),
    val error: SearchAllError? = null,
    val isEmpty: Boolean = false
)
