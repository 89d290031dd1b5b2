package com.meldatra.core.entity.kotlin

/** 申请状态 */
enum class ApplicationStatus(val value: Int) { PENDING(0), AGREED(1), REJECTED(2) }
