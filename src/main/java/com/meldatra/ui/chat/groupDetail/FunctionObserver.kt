/*
 * Wraps a one-argument function as a LiveData Observer whose equality and hash come from the
 * wrapped function, so two wrappers around the same function count as the same observer.
 */
package com.meldatra.ui.chat.groupDetail

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

private class FunctionObserver(
    private val function: Function1<Any?, Unit>
) : Observer<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    override fun onChanged(value: Any?) {
        function(value)
    }

    override fun equals(other: Any?): Boolean {
        return other is Observer<*> && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()
    }

    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
