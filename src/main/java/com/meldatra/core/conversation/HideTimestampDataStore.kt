package com.meldatra.core.conversation

import android.content.Context

/** Local store of the per-conversation hide timestamps written by the two-phase conversation clear. */
class HideTimestampDataStore(context: Context) {
    private val appContext = context.applicationContext
}
