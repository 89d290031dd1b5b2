package com.meldatra.core.entity.kotlin

/**
 * Body of /tag/DeleteTags: the ids of the tags to delete.
 */
data class RequestDeleteTags(
    val tag_ids: List<Long>,
) : BaseRequest()
