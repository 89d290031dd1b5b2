/*
 * Emits the Loading result once into the flow being collected.
 */
package com.meldatra.ui.base

import kotlinx.coroutines.flow.FlowCollector

internal suspend inline fun FlowCollector<DataResult<Any?>>.emitLoading() {
    emit(DataResult.Loading)
}
