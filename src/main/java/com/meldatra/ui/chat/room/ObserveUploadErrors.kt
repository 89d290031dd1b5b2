/*
 * Drains the upload error flow into a collector that ignores every error.
 */
package com.meldatra.ui.chat.room

import kotlinx.coroutines.flow.Flow

private suspend fun observeUploadErrors(flow: Flow<Pair<*, *>>) {
    flow.collect(UploadErrorCollector())
}
