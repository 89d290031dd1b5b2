package com.meldatra.core.core

import com.meldatra.core.config.ClientConfig

/**
 * 跨品牌切换清理：以 [OrgCleanupTrigger.CROSS_BRAND_CHANGE] 清理 context.previousClientId
 * 到当前 clientId 的切换数据（记下 newEntryCode），并返回清理结果。
 */
internal suspend fun cleanCrossBrandChange(
    cleaner: OrgChangeDataCleaner,
    newEntryCode: String,
    config: ClientConfig,
    context: OrgChangeContext
    ) =
    cleaner.clean(newEntryCode, config.clientId, context, OrgCleanupTrigger.CROSS_BRAND_CHANGE)
