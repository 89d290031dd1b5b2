package com.meldatra.core.utils

internal data class DomainCapture(
    val observation: DomainObservation,
    val timeline: List<DomainAttemptMetrics>,
    val suppressed: Long,
)
