package com.meldatra.ui.base

/**
 * UI 層使用的結構化錯誤表示。
 */
data class UiError(
    val errCode: Int = -1,
    /** 錯誤訊息 */
    val errMsg: String,

    /** 錯誤來源分類 */
    val source: ErrSource = ErrSource.UNKNOWN,

    /** i18n 鍵值 */
    val i18nKey: Int? = null,

    /** 原始 throwable */
    val cause: Throwable? = null,

    /** 建議重試秒數 */
    val retryAfterSeconds: Long? = null,

    /** 錯誤原因識別碼 */
    val reason: String? = null,

    /** 備用 i18n 鍵值 */
    val fallbackKey: Int? = null,
)
