/*
 * Registers one Koin singleton FriendCacheService, built on whichever IFriendRepository the graph
 * provides.
 */
package com.meldatra.core.di

import com.meldatra.core.cache.FriendCacheService
import com.meldatra.core.repository.contract.IFriendRepository
import org.koin.dsl.module

val cacheModule = module {
    single { FriendCacheService(get<IFriendRepository>()) }
}
