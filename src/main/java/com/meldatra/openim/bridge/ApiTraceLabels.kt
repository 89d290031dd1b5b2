/*
 * Labels that group one traced API call; method may be null.
 */
package com.meldatra.openim.bridge

data class ApiTraceLabels(
    val scope: String,
    val method: String?,
    val pathGroup: String,
    val domainGroup: String,
)
