package com.meldatra.core.upload

/** 檔案大小超過限制例外 */
internal class FileSizeExceededException(
    message: String,
    val actualSize: Long,
    val maxSize: Long
) : Exception(message)
