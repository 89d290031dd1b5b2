package com.meldatra.ui.chat.room

import kotlinx.coroutines.flow.FlowCollector

/**
 * The star-projected Pair accepts any error pair. Its elements are never read.
 */
internal class UploadErrorCollector : FlowCollector<Pair<*, *>> {
    override suspend fun emit(value: Pair<*, *>) {
        // Upload errors are collected but not acted on.
    }
}
