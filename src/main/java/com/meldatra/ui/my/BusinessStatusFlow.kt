package com.meldatra.ui.my

import com.meldatra.core.repository.contract.BusinessLifecycleState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Custom Flow implementation that maps business lifecycle state to a subscription status
 */
internal class BusinessStatusFlow(private val flow: Flow<BusinessLifecycleState>) : Flow<SubscriptionStatus?> {
    /**
     * Each collection runs the source flow once, converting every lifecycle state as it arrives.
     */
    override suspend fun collect(collector: FlowCollector<SubscriptionStatus?>) {
        flow.collect(BusinessStatusMapper(collector))
    }
}
