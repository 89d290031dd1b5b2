/*
 * Failed cache write; inputConsumed tells whether the response stream was read.
 */
package com.meldatra.openim.bridge

import java.io.IOException

internal class ChatImageStoreWriteException(
    message: String,
    cause: Throwable?,
    val inputConsumed: Boolean
) : IOException(message, cause)
