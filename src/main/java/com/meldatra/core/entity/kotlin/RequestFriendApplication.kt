package com.meldatra.core.entity.kotlin

/**
 * A friend application to accept or reject, by its server id.
 */
data class RequestFriendApplication(
    val id: Long,
) : BaseRequest()
