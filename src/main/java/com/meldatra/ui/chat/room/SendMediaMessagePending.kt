/*
 * Runs the given builder and returns its message unchanged.
 */
package com.meldatra.ui.chat.room

import io.openim.android.sdk.models.Message

internal suspend fun sendMediaMessagePending(create: () -> Message): Message = create()
