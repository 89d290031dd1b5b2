/*
 * Pairs a failover type with two domain strings; data-class equality compares all three fields.
 */
package com.meldatra.core.repository.contract

data class DomainFailoverTarget(
    val type: DomainFailoverType,
    val domainA: String,
    val domainB: String
)
