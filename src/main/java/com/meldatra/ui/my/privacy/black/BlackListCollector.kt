/*
 * Turns each list of cached blacklist rows from a repository flow into BlackList values and writes
 * them into the view model's replayed list flow, one emission per incoming list.
 */
package com.meldatra.ui.my.privacy.black

import com.meldatra.core.database.entity.BlacklistCacheEntity
import com.meldatra.core.entity.kotlin.BlackList
import kotlinx.coroutines.flow.FlowCollector

class BlackListCollector(
    private val model: MyBlackListViewModel
) : FlowCollector<List<BlacklistCacheEntity>> {
    override suspend fun emit(value: List<BlacklistCacheEntity>) {
        emitBlackList(value)
    }
    private suspend fun emitBlackList(list: List<BlacklistCacheEntity>) {
        // Because _blackList drops its oldest value on overflow, this emit does not suspend;
        // blacklistId becomes id, the key that rows are matched by.
        model._blackList.emit(
            list.map {
                BlackList(
                    id = it.blacklistId,
                    userId = it.userId,
                    blackUserId = it.blackUserId,
                    blackUserHeadImg = it.blackUserHeadImg,
                    blackUserNickName = it.blackUserNickName,
                    remarkName = it.remarkName,
                    createTime = it.createTime
                )
            }
        )
    }
}
