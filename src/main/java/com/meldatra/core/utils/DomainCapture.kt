/*
 * Groups a domain observation, a timeline of observations and a Long suppressed count.
 */
package com.meldatra.core.utils

data class DomainCapture(
    val observation: DomainObservation,
    val timeline: List<DomainObservation>,
    val suppressed: Long,
)
