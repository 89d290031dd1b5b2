package com.meldatra.ui.chat.groupDetail.management

import com.meldatra.ui.base.ErrSource

/** Carries the API error code and source of an admin error. */
data class AdminError(
    val message: String,
    val errCode: Int = -1,
    val source: ErrSource = ErrSource.UNKNOWN,
)
