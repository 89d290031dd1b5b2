/*
 * Passes every emitted tip string straight to the fragment's freezeTip.
 */
package com.meldatra.ui.auth.login

import kotlinx.coroutines.flow.FlowCollector

class TipCollector(private val fragment: LoginFragment) : FlowCollector<String> {
    override suspend fun emit(str: String) {
        fragment.freezeTip(str)
    }
}
