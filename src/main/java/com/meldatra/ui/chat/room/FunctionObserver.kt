/*
 * Wraps a lambda as an Observer whose equality and hash follow the wrapped lambda. Two wrappers
 * around the same lambda therefore compare equal, and either one can be used to remove the other.
 */
package com.meldatra.ui.chat.room

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * Bridges a Kotlin lambda to [Observer].
 */
internal class FunctionObserver<T : Any?>(private val callback: (T) -> Unit) : Observer<T>,
    FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = callback

    override fun equals(other: Any?): Boolean {
        if (other !is Observer<*> || other !is FunctionAdapter) return false
        return getFunctionDelegate() == other.getFunctionDelegate()
    }

    override fun hashCode(): Int = getFunctionDelegate().hashCode()

    override fun onChanged(value: T) {
        callback(value)
    }
}
