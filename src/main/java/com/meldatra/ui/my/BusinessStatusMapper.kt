/*
 * Converts each business lifecycle state into a subscription status and passes it on;
 * BusinessStatusFlow wraps the downstream collector in one of these on every collect.
 */
package com.meldatra.ui.my

import com.meldatra.core.repository.contract.BusinessLifecycleState
import kotlinx.coroutines.flow.FlowCollector

/**
 * FlowCollector that maps BusinessLifecycleState to SubscriptionStatus
 */
internal class BusinessStatusMapper(private val collector: FlowCollector<SubscriptionStatus?>) : FlowCollector<BusinessLifecycleState> {
    override suspend fun emit(value: BusinessLifecycleState) {
        collector.emit(SubscriptionStatus.toStatus(value))
    }
}
