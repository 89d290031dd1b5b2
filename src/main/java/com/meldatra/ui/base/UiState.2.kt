package com.meldatra.ui.base

data class UiStateNew  (
    val data: Any? = null,
    val loadingState: LoadingState = LoadingState.Idle,
    val error: UiError? = null
) {
    val hasData: Boolean
        get() = data != null
    
    val hasError: Boolean
        get() = error != null
    
    /**
     * False whenever data is present, so a refresh over existing data reports not loading.
     */
    val isLoading: Boolean
        get() = loadingState == LoadingState.Loading && data == null
    
    companion object {
        fun empty(): UiStateNew = UiStateNew()
        
        fun loading(data: Any? = null): UiStateNew = UiStateNew(data, LoadingState.Loading)
        
        fun idle(data: Any?): UiStateNew = UiStateNew(data, LoadingState.Idle)
        
        /**
         * An error always resets loading to Idle.
         */
        fun error(error: UiError, data: Any? = null): UiStateNew = UiStateNew(data, LoadingState.Idle, error)
    }
    
}
