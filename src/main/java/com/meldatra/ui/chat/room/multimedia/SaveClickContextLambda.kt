package com.meldatra.ui.chat.room.multimedia

import android.content.Context

/**
 * Supplier that returns the Context it was built with on every call.
 */
internal class SaveClickContextLambda(private val context: Context) : () -> Context {
    override fun invoke(): Context = context
}
