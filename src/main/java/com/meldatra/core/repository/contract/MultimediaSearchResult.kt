/*
 * Holds matched message entities, empty by default, and an error code that defaults to null.
 */
package com.meldatra.core.repository.contract

import com.meldatra.core.database.entity.ChatMessageEntity

data class MultimediaSearchResult(
    val messages: List<ChatMessageEntity> = emptyList(),
    val errCode: Int? = null
)
