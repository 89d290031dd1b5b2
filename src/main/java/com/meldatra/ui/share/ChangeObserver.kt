/*
 * Wraps a one-argument lambda as a LiveData Observer, forwarding each value to it.
 */
package com.meldatra.ui.share

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * 將 lambda 包裝成 LiveData 的 Observer
 */
class ChangeObserver(private val function: (Any?) -> Unit) :
    Observer<Any?>,
    FunctionAdapter {

    override fun onChanged(t: Any?) {
        function(t)
    }

    override fun getFunctionDelegate(): Function<*> = function


    /**
     * Equality and hash follow the wrapped lambda, so any Observer-FunctionAdapter wrapping the
     * same function matches.
     */
    override fun equals(other: Any?): Boolean {
        return other is Observer<*> &&
                other is FunctionAdapter &&
                getFunctionDelegate() == other.getFunctionDelegate()
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }

}
