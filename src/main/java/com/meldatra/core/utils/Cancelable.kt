package com.meldatra.core.utils

/** A scheduled action that can still be called off. */
fun interface Cancelable {
    fun cancel()
}
