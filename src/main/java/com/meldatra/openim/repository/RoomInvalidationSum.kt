/*
 * Suspend function returning the sum of three Long values; overflow wraps around.
 */
package com.meldatra.openim.repository

internal class RoomInvalidationSum : suspend (Long, Long, Long) -> Long {
    override suspend fun invoke(a: Long, b: Long, c: Long): Long = a + b + c
}
