package com.meldatra.core.database.entity

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 业务卡片消息数据
 */
@Parcelize
data class CardElemData(
    val userID: String? = null,
    val nickname: String? = null,
    val faceURL: String? = null,
    val resolveState: CardResolveState = CardResolveState.LOADING,
    val ex: String? = null,
) : Parcelable
