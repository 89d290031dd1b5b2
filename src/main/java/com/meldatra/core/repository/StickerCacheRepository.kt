/*
 * Caches the user's custom emoji list and its limit as state flows that callers observe, and
 * exposes server calls that update that cache as their results arrive. Nothing in the returned
 * flows runs until a caller collects them. A full list refresh overwrites both the emojis and the
 * limit. Add and delete re-fetch the list after success, reorder rearranges the cache locally, and
 * clear resets both values.
 */
package com.meldatra.core.repository

import com.meldatra.openim.api.asChatServerBaseUiStateV2
import com.meldatra.openim.api.asChatServerDataUiStateV2
import com.meldatra.openim.api.model.AddCustomEmojiResponse
import com.meldatra.openim.api.model.ChatServerBaseResponse
import com.meldatra.openim.api.model.CustomEmojiInfo
import com.meldatra.openim.api.model.GetCustomEmojiListResponse
import com.meldatra.openim.repository.ChatServerRepository
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.base.UiError
import com.meldatra.ui.base.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

/**
 * In-memory cache of the user's custom emoji list and its limit, kept in sync with the chat server.
 */
class StickerCacheRepository(private val chatServer: ChatServerRepository) {

    private val _emojis = MutableStateFlow<List<CustomEmojiInfo>>(emptyList())
    val emojis: StateFlow<List<CustomEmojiInfo>> = _emojis.asStateFlow()

    /**
     * Holds DEFAULT_LIMIT until a fetched list response supplies the server's limit.
     */
    private val _limit = MutableStateFlow(DEFAULT_LIMIT)
    val limit: StateFlow<Int> = _limit.asStateFlow()

    /**
     * Each state that carries data overwrites both values, so the last such emission wins.
     */
    fun refresh(): Flow<UiState<GetCustomEmojiListResponse>> =
        chatServer.customEmojiList().asChatServerDataUiStateV2().onEach { s ->
            s.data?.let { resp ->
                _emojis.value = resp.items
                _limit.value = resp.limit
            }
        }

    fun add(
        fileUrl: String,
        fileSize: Long,
        contentType: String,
    ): Flow<UiState<AddCustomEmojiResponse>> =
        chatServer
            .customEmojiAdd(fileUrl, fileSize, contentType)
            .asChatServerDataUiStateV2()
            .map { s ->
                val data = s.data
                // States without data, such as loading or failure, pass through unchanged.
                if (data != null) {
                    val validId = !data.id.isNullOrBlank()
                    val validSort = data.sortOrder != null
                    // A reply with data but a blank id or no sortOrder is turned into an error
                    // state with code -1.
                    if (!validId || !validSort) {
                        UiState.error(
                            UiError(
                                -1,
                                INVALID_ADD_RESPONSE,
                                ErrSource.CHAT_PORTAL,
                            ),
                        )
                    } else {
                        s
                    }
                } else {
                    s
                }
            }
            .onEach { s ->
                if (s.data != null) refreshAndApply()
            }

    fun delete(ids: List<String>): Flow<UiState<ChatServerBaseResponse>> =
        chatServer.customEmojiDelete(ids).asChatServerBaseUiStateV2().onEach { s ->
            if (s.data != null) refreshAndApply()
        }

    fun reorder(orderedIds: List<String>): Flow<UiState<ChatServerBaseResponse>> =
        chatServer.customEmojiReorder(orderedIds).asChatServerBaseUiStateV2().onEach { s ->
            if (s.data != null) applyLocalReorder(orderedIds)
        }

    fun clear() {
        _emojis.value = emptyList()
        _limit.value = DEFAULT_LIMIT
    }

    /**
     * Suspends until the list flow completes, applying every state that carries data.
     */
    private suspend fun refreshAndApply() {
        chatServer.customEmojiList().asChatServerDataUiStateV2().collect { s ->
            s.data?.let { resp ->
                _emojis.value = resp.items
                _limit.value = resp.limit
            }
        }
    }

    // Reorders the cached emojis to follow the given ids; ids not in the cache are skipped.
    private fun applyLocalReorder(orderedIds: List<String>) {
        // If two cached emojis share an id, associateBy keeps the last one.
        val byId = _emojis.value.associateBy { it.id }
        // Cached emojis whose ids are absent from orderedIds are dropped, e.g. cache [a,b,c] with
        // orderedIds [c,x,a] gives [c,a].
        _emojis.value = orderedIds.mapNotNull(byId::get)
    }

    companion object {
        private const val DEFAULT_LIMIT = 20
        private const val INVALID_ADD_RESPONSE = "invalid custom emoji add response"
    }
}
