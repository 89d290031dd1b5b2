/*
 * Boolean callback that ignores its argument and does nothing.
 */
package com.meldatra.ui.chat.room

internal object NoOpBooleanCallback : (Boolean) -> Unit {
    override fun invoke(result: Boolean) = Unit
}
