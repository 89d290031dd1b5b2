package com.meldatra.ui.base

import android.os.Bundle

sealed class UiEvent {
    /**
     * Every field has a default, so a bare ToastEvent() has an empty message and errCode -1.
     */
    data class ToastEvent(
        val message: String = "",
        val errCode: Int = -1,
        val isError: Boolean = false,
        val source: ErrSource = ErrSource.UNKNOWN,
        val allowPartnershipQuota: Boolean = false,
    ) : UiEvent()
    
    data class ErrorDialogEvent(
        val errCode: Int,
        val errMsg: String
    ): UiEvent()
    
    
    data class NavigateBackEvent(val result: Bundle? = null) : UiEvent()
}
