package com.meldatra.core.database.entity

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 文件消息数据
 *
 * @param sourceUrl 文件访问地址
 * @param filePath  文件本地路径
 * @param fileName  文件名称
 * @param fileSize  文件大小
 */
@Parcelize
data class FileElemData(
    val sourceUrl: String? = null,
    val filePath: String? = null,
    val fileName: String? = null,
    val fileSize: Long = 0,
) : Parcelable
