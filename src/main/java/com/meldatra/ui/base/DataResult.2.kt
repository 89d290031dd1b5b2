package com.meldatra.ui.base

interface DataResult {
    object Idle : DataResult
    
    object Loading : DataResult
    
    /**
     * errCode defaults to -1 and source to UNKNOWN when none is given.
     */
    data class Error(
        val message: String,
        val data: Any? = null,
        val errCode: Int = -1,
        val source: ErrSource = ErrSource.UNKNOWN,
        val uiError: UiError? = null,
    ) : DataResult
    
    data class Success(val data: Any?) : DataResult
}
