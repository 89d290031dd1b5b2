/*
 * Applies incoming group events to the repository's in-memory group list held in _groups. Joins
 * add or replace an entry, info changes replace a matching entry in place, and leaves and
 * dismissals remove it. Application events trigger a count refresh. Each branch logs first, then
 * returns early if the payload, group id or user id is missing or invalid. Every list edit goes
 * through update, which applies it against the latest list value.
 */
package com.meldatra.openim.repository

import com.meldatra.core.core.VChatCore
import com.meldatra.openim.event.OpenIMEvent
import com.meldatra.openim.mapper.GroupMapper

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

import timber.log.Timber

private class GroupEventsCollector(
    private val repository: IMGroupListRepository,
) : FlowCollector<OpenIMEvent.Group> {
    override suspend fun emit(value: OpenIMEvent.Group) {
        when (value) {
            is OpenIMEvent.Group.JoinedAdded -> {
                Timber.d("IMGroupListRepository: Group.JoinedAdded — groupId=${value.info?.groupID}")
                val info = value.info ?: return
                val userId = VChatCore.getOpenImUserId()
                // Any user id of 0 or below stops processing before an entity is built.
                if (userId <= 0L) return
                // A new entry gets one past the highest sortOrder: orders 0, 1, 4 give 5, and an
                // empty list gives -1 + 1 = 0.
                val maxOrder = repository._groups.value.maxOfOrNull { it.sortOrder } ?: -1
                val entity = GroupMapper.toGroupEntity(info, userId, maxOrder + 1) ?: return
                repository._groups.update { list ->
                    val idx = list.indexOfFirst { it.groupId == entity.groupId }
                    // A group already present is replaced at its index, which keeps its position
                    // but takes the new sortOrder. Otherwise the entity is appended.
                    if (idx >= 0) list.toMutableList().also { it[idx] = entity } else list + entity
                }
            }

            is OpenIMEvent.Group.JoinedDeleted -> {
                Timber.d("IMGroupListRepository: Group.JoinedDeleted — groupId=${value.info?.groupID}")
                val gidStr = value.info?.groupID ?: return
                // An id that does not parse as Long, such as "abc", leaves the list unchanged.
                val gid = gidStr.toLongOrNull() ?: return
                repository._groups.update { list -> list.filter { g -> g.groupId != gid } }
            }

            is OpenIMEvent.Group.InfoChanged -> {
                Timber.d("IMGroupListRepository: Group.InfoChanged — groupId=${value.info?.groupID}")
                val info = value.info ?: return
                val userId = VChatCore.getOpenImUserId()
                if (userId <= 0L) return
                val gidStr = info.groupID ?: return
                val gid = gidStr.toLongOrNull() ?: return
                // The current sortOrder is kept. An unknown group gets 0, but because map only
                // replaces matching entries, it is never added.
                val existingOrder = repository._groups.value.find { it.groupId == gid }?.sortOrder ?: 0
                val updated = GroupMapper.toGroupEntity(info, userId, existingOrder) ?: return
                repository._groups.update { list ->
                    list.map { if (it.groupId == gid) updated else it }
                }
            }

            is OpenIMEvent.Group.Dismissed -> {
                Timber.d("IMGroupListRepository: Group.Dismissed — groupId=${value.info?.groupID}")
                val gidStr = value.info?.groupID ?: return
                val gid = gidStr.toLongOrNull() ?: return
                repository._groups.update { list -> list.filter { g -> g.groupId != gid } }
            }

            is OpenIMEvent.Group.Application ->
                repository.launchRefreshApplicationCounts()

            else -> Unit
        }
    }
}
