/*
 * Calls quoteResetUi only when an emitted number differs from the value held in the shared
 * LongRef, then stores it there.
 */
package com.meldatra.ui.chat.room

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

class LongValueCollector(
    private val ref: Ref.LongRef,
    private val fragment: BaseChatFragment
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Any Number is accepted, so Int 5 and Long 5 both become 5L and compare equal.
        val newValue = (value as Number).toLong()
        if (newValue != ref.element) {
            ref.element = newValue
            fragment.quoteResetUi()
        }
    }
}
