/*
 * Adapts a plain lambda into a LiveData Observer whose identity is that lambda.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/* Observer wrapper for lambda */
class FunctionObserver<T>(
    private val function: (T) -> Unit
) : Observer<T>, FunctionAdapter {

    override fun onChanged(value: T) {
        function(value)
    }

    override fun getFunctionDelegate(): kotlin.Function<*> = function

    /**
     * Two wrappers around the same lambda compare equal and share a hashCode, so a new wrapper
     * matches one that was registered earlier.
     */
    override fun equals(other: Any?): Boolean {
        return other is Observer<*> &&
                other is FunctionAdapter &&
                function == other.getFunctionDelegate()
    }

    override fun hashCode(): Int = function.hashCode()
}
