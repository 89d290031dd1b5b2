/*
 * Exception type carrying only a message, with no extra fields or behavior.
 */
package com.meldatra.core.call.domain.session

class CallBusyException(message: String) : Exception(message)
