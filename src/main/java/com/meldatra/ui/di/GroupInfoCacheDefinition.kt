package com.meldatra.ui.di

import com.meldatra.ui.chat.groupDetail.GroupInfoCache

import org.koin.core.definition.Definition

/**
 * 群信息缓存单例工厂。
 */
internal val GroupInfoCacheDefinition: Definition<GroupInfoCache> = {
    GroupInfoCache()
}
