/*
 * Holds one domain failover case for a card: its type, its result if any, whether it is available,
 * and the type currently running.
 */
package com.meldatra.ui.my.common.debuginfo

import com.meldatra.core.repository.contract.DomainFailoverCaseResult
import com.meldatra.core.repository.contract.DomainFailoverType

public data class DomainFailoverCardItem(
  public val type: DomainFailoverType,
  public val result: DomainFailoverCaseResult?,
  public val isAvailable: Boolean,
  public val runningType: DomainFailoverType?,
)
