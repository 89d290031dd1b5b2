package com.meldatra.ui.di

/** 原样返回 Boolean 参数，忽略 Long 参数。 */
internal suspend fun booleanPassThrough(longValue: Long, value: Boolean): Boolean = value
