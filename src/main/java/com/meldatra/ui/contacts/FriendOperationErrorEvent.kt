/*
 * Carries a failed friend operation's message, error code and error source.
 */
package com.meldatra.ui.contacts

import com.meldatra.ui.base.ErrSource

data class FriendOperationErrorEvent(val message: String, val errCode: Int, val source: ErrSource)
