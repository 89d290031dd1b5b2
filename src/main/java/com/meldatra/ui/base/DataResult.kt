package com.meldatra.ui.base

/**
 * UI/領域無關的資料結果型別。
 */
sealed class DataResult<out T> {
    /**
     * Typed with Nothing, so with covariant T, Loading, Idle and ErrorResult fit any
     * DataResult<T>.
     */
    data object Loading : DataResult<Nothing>()
    data object Idle : DataResult<Nothing>()
    data class SuccessResult<T>(val data: T) : DataResult<T>()

    /**
     * 錯誤結果。
     *
     * - [message]：錯誤訊息
     * - [uiError]：完整錯誤資訊
     * - [source]：錯誤來源分類
     * - [errCode]：錯誤碼
     *
     * errCode defaults to -1 and source to UNKNOWN when none is given.
     */
    data class ErrorResult(
        val message: String,
        val data: Any? = null,
        val errCode: Int = -1,
        val source: ErrSource = ErrSource.UNKNOWN,
        val uiError: UiError? = null,
    ) : DataResult<Nothing>()
}
