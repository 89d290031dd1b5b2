/*
 * Favorites contract: observeFavoriteChanges streams OpenIMEvent.Favorite, and addCollect returns
 * a Collect, with remark and ex defaulting to empty. Listing is paged by offset and count into a
 * CollectPage, filtered by one collectType or by a list of content types.
 */
package com.meldatra.core.repository.contract

import com.meldatra.core.entity.kotlin.Collect
import com.meldatra.openim.event.OpenIMEvent
import kotlinx.coroutines.flow.Flow

interface ICollectRepository {

    /**
     * 观察收藏变化。
     */
    fun observeFavoriteChanges(): Flow<OpenIMEvent.Favorite>

    suspend fun addCollect(
        contentType: Int,
        content: String,
        sourceConversationID: String,
        sourceConversationType: Int,
        sourceConversationName: String,
        sourceSenderID: String,
        sourceSenderNickname: String,
        remark: String = "",
        ex: String = "",
    ): Collect

    suspend fun getCollects(collectType: Int, offset: Int, count: Int): CollectPage

    suspend fun getCollectsByIds(collectIds: List<String>): List<Collect>

    suspend fun deleteCollects(collectIds: List<String>)

    suspend fun getCollectsByContentTypes(types: List<Int>, offset: Int, count: Int): CollectPage
}
