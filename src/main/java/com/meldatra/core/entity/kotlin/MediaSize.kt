/*
 * Pairs a FileUtils file type with a size in bytes.
 */
package com.meldatra.core.entity.kotlin

import com.meldatra.core.utils.FileUtils

data class MediaSize(val type: FileUtils.FILE_TYPE, val bytes: Long)
