/*
 * Refreshes the current page's download progress each time the set of downloading ids changes, and
 * listens only while the fragment's view is started.
 */
package com.meldatra.ui.chat.room.multimedia

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

internal suspend fun MultimediaFileDetailFragment.observeDownloadingIdsOnStarted(downloadingIds: Flow<Set<*>>) {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        // The set's contents are ignored, and collectLatest cancels an unfinished refresh when a
        // newer set arrives.
        downloadingIds.collectLatest { _ ->
            updateProgressForCurrentPage()
        }
    }
}
