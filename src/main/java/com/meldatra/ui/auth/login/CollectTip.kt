/*
 * Suspends while each tip string goes to a TipCollector for the fragment.
 */
package com.meldatra.ui.auth.login

import kotlinx.coroutines.flow.Flow

suspend fun collectTip(flow: Flow<String>, fragment: LoginFragment) {
    flow.collect(TipCollector(fragment))
}
