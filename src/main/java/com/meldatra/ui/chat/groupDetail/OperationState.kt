/*
 * An operation is either idle or failed, with only the error code kept.
 */
package com.meldatra.ui.chat.groupDetail

/**
 * 操作状态：空闲或带错误码的错误
 */
sealed class OperationState {
    object Idle : OperationState()

    data class Error(val errCode: Int) : OperationState()
}
