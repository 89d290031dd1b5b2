/*
 * Returns the media items and the loading-more flag, unchanged, as a Pair.
 */
package com.meldatra.ui.chat.room.multimedia

internal suspend fun <T> combineItems(
    mediaItems: List<T>,
    loadingMore: Boolean,
): kotlin.Pair<List<T>, Boolean> = mediaItems to loadingMore
