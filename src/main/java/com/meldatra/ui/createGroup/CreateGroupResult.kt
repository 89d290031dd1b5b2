/*
 * Outcome of group creation: success with an image URL, or an error with message, code and
 * ErrSource.
 */
package com.meldatra.ui.createGroup

import com.meldatra.ui.base.ErrSource

sealed class CreateGroupResult {
    data class Success(val imageUrl: String) : CreateGroupResult()
    data class Error(
        val message: String,
        val errCode: Int,
        val source: ErrSource
    ) : CreateGroupResult()
}
