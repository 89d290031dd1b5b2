/*
 * Hides the custom-emoji progress bar on every signal, and does nothing when bindings or pbCustom
 * is null.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import android.view.View
import kotlinx.coroutines.flow.FlowCollector

internal class PbCustomVisibilityCollector(
    private val fragment: BroadcastMessageFragment,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        fragment.bindings?.pbCustom?.visibility = View.GONE
    }
}
