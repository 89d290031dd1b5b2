/*
 * Hands each back-navigation flag from the flow to a navigation collector.
 */
package com.meldatra.ui.chat.room.multimedia

import kotlinx.coroutines.flow.Flow

internal suspend fun Flow<Boolean>.collectNavigation(fragment: MultimediaFileDetailFragment) {
    collect(NavigationCollector(fragment))
}
