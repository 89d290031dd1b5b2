/*
 * Collects the flow into a LongValueCollector while the view is STARTED; the caller-owned LongRef
 * survives restarts, so an unchanged value re-emitted after a restart triggers no reset.
 */
package com.meldatra.ui.chat.room

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow

suspend inline fun collectLongValueOnStarted(fragment: Fragment, flow: Flow<Any?>, ref: Ref.LongRef, chatFragment: BaseChatFragment) {
    fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        flow.collect(LongValueCollector(ref, chatFragment))
    }
}
