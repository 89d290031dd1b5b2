package com.meldatra.core.upload

/**
 * Builds the retry matrix used for photo compression.
 * JPEG quality is reduced before the longest edge. If every combination still
 * exceeds the limit, compression gives up.
 */
internal object CompressionAttemptPlanner {

    data class Attempt(
        val longestEdge: Int,
        val quality: Int
    )

    fun buildAttempts(originalLongestEdge: Int): List<Attempt> {
        require(originalLongestEdge > 0)
        /**
         * Edges are capped at the original and deduplicated. A 1500px edge yields 1500 and 1280
         * (12 attempts), and at or below 1280px only the six quality steps remain.
         */
        return listOf(2560, 1920, 1280)
            .map { minOf(originalLongestEdge, it) }
            .distinct()
            .flatMap { edge ->
                listOf(85, 80, 75, 70, 65, 60).map { quality ->
                    Attempt(edge, quality)
                }
            }
    }

    fun tryEncodeWithinLimit(
        originalLongestEdge: Int,
        limit: Long,
        encode: (Attempt) -> Long
    ): Boolean {
        require(limit > 0L)
        buildAttempts(originalLongestEdge).forEach { attempt ->
            val size = encode(attempt)
            // An empty encode throws rather than counting as fitting.
            check(size > 0L) { "Empty encoded photo" }
            if (size <= limit) return true
        }
        return false
    }
}
