package com.meldatra.core.database.entity

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 表情包消息数据
 *
 * @param index 表情索引
 * @param data  表情标识
 */
@Parcelize
data class FaceElemData(
    val index: Int = 0,
    val data: String? = null,
) : Parcelable
