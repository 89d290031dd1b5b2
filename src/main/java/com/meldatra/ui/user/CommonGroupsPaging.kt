/*
 * Immutable paging state for a user's common groups: each appendResult returns a copy with the new
 * page's groups merged in, and callers read takeLoaded and canLoadMore from the latest copy.
 */
package com.meldatra.ui.user

import com.meldatra.core.entity.kotlin.CommonGroup
import com.meldatra.core.repository.contract.CommonGroupsResult

internal data class CommonGroupsPaging(
    private val loaded: List<CommonGroup> = emptyList(),
    val total: Int = 0,
    val page: Int = 0,
    private val reachedEnd: Boolean = false
) {

    val nextPage: Int
        get() = page + 1

    fun takeLoaded(limit: Int? = null): List<CommonGroup> {
        return if (limit != null && loaded.size > limit) {
            loaded.take(limit)
        } else {
            loaded
        }
    }

    /**
     * Example: with 20 loaded, a total of 25 and a limit of 20, this returns false; with no limit
     * it returns true.
     */
    fun canLoadMore(limit: Int? = null): Boolean {
        if (reachedEnd) return false
        if (loaded.size >= total) return false
        if (limit != null && loaded.size >= limit) return false
        return true
    }

    fun appendResult(result: CommonGroupsResult): CommonGroupsPaging {
        // Only the first page is sorted by id; later pages keep the order in which they arrive.
        val orderedResultGroups =
            if (page == 0) result.groups.sortedBy { it.id } else result.groups
        val seen = loaded.mapTo(mutableSetOf()) { it.id }
        // Groups with a positive id that was already seen are skipped
        val deduplicated = orderedResultGroups.filter { group ->
            group.id <= 0L || seen.add(group.id)
        }
        return copy(
            loaded = loaded + deduplicated,
            total = result.total,
            page = page + 1,
            reachedEnd = result.groups.isEmpty()
        )
    }
}
