/*
 * Reports a deletion outcome: Success with a count, or Error with message, code and source.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import com.meldatra.ui.base.ErrSource

/**
 * 删除结果
 */
sealed class DeleteResult {
    data class Success(val deletedCount: Int) : DeleteResult()
    data class Error(val message: String, val errCode: Int, val source: ErrSource) : DeleteResult()
}
