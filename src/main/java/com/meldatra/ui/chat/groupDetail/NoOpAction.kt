package com.meldatra.ui.chat.groupDetail

/**
 * One shared instance. Invoking it has no effect.
 * Empty callback for parameters that need a () -> Unit with no action.
 */
internal object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
