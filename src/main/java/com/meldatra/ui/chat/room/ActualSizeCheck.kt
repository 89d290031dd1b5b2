/*
 * Measures the processed file's real length on disk and passes it, with the fragment's isHasAdmin
 * flag and the active package, to FileUtilsKt.checkFileSize, returning that verdict unchanged.
 */
package com.meldatra.ui.chat.room

import com.meldatra.core.upload.FileProcessor
import com.meldatra.core.utils.FileSizeVerdict
import com.meldatra.core.utils.FileUtils
import com.meldatra.core.utils.FileUtilsKt

internal fun BaseChatFragment.checkActualFileSize(
    processedFile: FileProcessor.ProcessedFile,
    fileType: FileUtils.FILE_TYPE,
    activePackage: Int,
): FileSizeVerdict {
    val actualSize = processedFile.file.length()
    val premiumOrSvip = isHasAdmin
    return FileUtilsKt.checkFileSize(actualSize, fileType, premiumOrSvip, activePackage)
}
