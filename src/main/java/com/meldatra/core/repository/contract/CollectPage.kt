/*
 * One page of collects, with an overall total and a flag for more pages.
 */
package com.meldatra.core.repository.contract

import com.meldatra.core.entity.kotlin.Collect

data class CollectPage(
    val total: Int,
    val collects: List<Collect>,
    val hasMore: Boolean
)
