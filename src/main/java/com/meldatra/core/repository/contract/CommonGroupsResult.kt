/*
 * Common groups list, with a total that is held apart from the list size.
 */
package com.meldatra.core.repository.contract

import com.meldatra.core.entity.kotlin.CommonGroup

data class CommonGroupsResult(
    val total: Int,
    val groups: List<CommonGroup>
)
