/*
 * Exposes favorites stored by the OpenIM SDK through the app's collect repository contract. Each
 * suspend call moves to the IO dispatcher and uses awaitOpenIM to turn the SDK's callback API into
 * a suspended result. Returned JSON is decoded with Gson, and CollectMapper converts the SDK
 * models to collect items. The paged queries share parseCollectPage, which also works out whether
 * more items remain. Change notifications are filtered from the shared OpenIM event hub rather
 * than polled.
 */
package com.meldatra.openim.repository

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.meldatra.core.repository.contract.CollectPage
import com.meldatra.core.repository.contract.ICollectRepository
import com.meldatra.openim.bridge.awaitOpenIM
import com.meldatra.openim.event.OpenIMEvent
import com.meldatra.openim.event.OpenIMEventHub
import com.meldatra.openim.mapper.CollectMapper
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.manager.FavoriteManager
import io.openim.android.sdk.models.FavoriteInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class IMCollectRepository : ICollectRepository {

    /**
     * The custom getter fetches the manager from the client singleton on every access instead of
     * capturing it when the repository is built.
     */
    private val favoriteManager: FavoriteManager
        get() = OpenIMClient.getInstance().favoriteManager

    private val gson by lazy { Gson() }

    override suspend fun addCollect(
        contentType: Int,
        content: String,
        sourceConversationID: String,
        sourceConversationType: Int,
        sourceConversationName: String,
        sourceSenderID: String,
        sourceSenderNickname: String,
        remark: String,
        ex: String,
    ) = withContext(Dispatchers.IO) {
        val result = awaitOpenIM<FavoriteInfo> { callback ->
            favoriteManager.addFavoriteWithSourceMetadata(
                callback,
                contentType,
                content,
                sourceConversationID,
                sourceConversationType,
                sourceConversationName,
                sourceSenderID,
                sourceSenderNickname,
                remark,
                ex,
            )
        }
        CollectMapper.toCollect(result)
    }

    override suspend fun deleteCollects(collectIds: List<String>) {
        withContext(Dispatchers.IO) {
            // The returned string is discarded, so this call only waits for the SDK to finish.
            awaitOpenIM<String> { callback ->
                favoriteManager.deleteFavorites(callback, collectIds)
            }
        }
    }

    override suspend fun getCollects(
        contentType: Int,
        offset: Int,
        count: Int,
    ): CollectPage = withContext(Dispatchers.IO) {
        val json = awaitOpenIM<String> { callback ->
            favoriteManager.getFavoriteList(callback, contentType, offset, count)
        }
        parseCollectPage(json, offset)
    }

    override suspend fun getCollectsByContentTypes(
        contentTypes: List<Int>,
        offset: Int,
        count: Int,
    ): CollectPage = withContext(Dispatchers.IO) {
        val json = awaitOpenIM<String> { callback ->
            favoriteManager.getFavoriteListByContentTypes(callback, contentTypes, offset, count)
        }
        parseCollectPage(json, offset)
    }

    override suspend fun getCollectsByIds(collectIds: List<String>) = withContext(Dispatchers.IO) {
        val json = awaitOpenIM<String> { callback ->
            favoriteManager.getFavoritesByIDs(callback, collectIds)
        }
        // A TypeToken keeps the List element type that erasure would otherwise lose, and a null
        // decode yields an empty list.
        val type = object : TypeToken<List<FavoriteInfo>>() {}.type
        gson.fromJson<List<FavoriteInfo>>(json, type)
            ?.map(CollectMapper::toCollect).orEmpty()
    }

    override fun observeFavoriteChanges(): Flow<OpenIMEvent.Favorite> = flow {
        // Each collector of this cold flow starts its own collection of the hub and receives only
        // favorite events.
        OpenIMEventHub.events.collect { event ->
            if (event is OpenIMEvent.Favorite) {
                emit(event)
            }
        }
    }

    private fun parseCollectPage(json: String, offset: Int): CollectPage {
        val result = gson.fromJson(json, GetFavoriteListResult::class.java)
        val items = result.favorites?.map(CollectMapper::toCollect).orEmpty()
        // A missing total counts as zero, which also makes hasMore false.
        val total = result.total?.toInt() ?: 0
        // hasMore compares how far the listing has read against the total: offset 20 with 10 items
        // and a total of 35 gives 30 < 35, so another page exists.
        return CollectPage(
            total,
            items,
            offset + items.size < total,
        )
    }

    /**
     * Both fields are nullable, so JSON missing either key still decodes, and parseCollectPage
     * substitutes an empty list or zero.
     */
    data class GetFavoriteListResult(
        @SerializedName("total") val total: Long? = null,
        @SerializedName("favorites") val favorites: List<FavoriteInfo>? = null,
    )
}
