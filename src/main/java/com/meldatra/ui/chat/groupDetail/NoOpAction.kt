package com.meldatra.ui.chat.groupDetail

/**
 * One shared instance. Invoking it has no effect.
 */
private object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
