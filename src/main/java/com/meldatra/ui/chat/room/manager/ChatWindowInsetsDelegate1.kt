/*
 * A singleton (Int) -> Unit function that ignores the inset value passed to it.
 */
package com.meldatra.ui.chat.room.manager

@Suppress("FunctionName")
internal object ChatWindowInsetsDelegate1 : (Int) -> Unit {
    override fun invoke(insetBottom: Int) { /* no-op */ }
}
