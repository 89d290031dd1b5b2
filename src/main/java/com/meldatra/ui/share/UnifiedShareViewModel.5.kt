package com.meldatra.ui.share

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.meldatra.core.entity.kotlin.ShareTarget
import com.meldatra.core.entity.kotlin.TargetId
import com.meldatra.core.repository.TagCacheRepository
import com.meldatra.core.repository.contract.IFriendRepository
import com.meldatra.core.repository.contract.IGroupListRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

class UnifiedShareViewModel(
    private val tagCacheRepository: TagCacheRepository,
    private val friendRepository: IFriendRepository,
    private val groupListRepository: IGroupListRepository,
    private val ioDispatcher: CoroutineDispatcher
) : ViewModel() {

    // ========== LiveData 定义 ==========
    // 所有分享目标，按 TargetId 索引
    private val _targetsMap = MutableLiveData<Map<TargetId, ShareTarget>>()

    private val _recentChats = MediatorLiveData<List<ShareTarget>>()

    private val _contacts = MediatorLiveData<List<ShareTarget>>()

    private val _groups = MediatorLiveData<List<ShareTarget>>()

    private val _oringinalTags = MutableLiveData<List<ShareTarget>>()

    // ========== 交互函数 ==========
    /**
     * 初始化数据 - 使用协程并行加载
     */
    fun initData() {
        // loadRecentChatsSync finishes before any step is launched. The three child launches then
        // run concurrently in this coroutine's scope, so they are cancelled with viewModelScope.
        viewModelScope.launch(ioDispatcher) {
            // 1. 先单独加载最近聊天（阻塞首屏）
            loadRecentChatsSync()

            // 2. 并行加载 Step1-3（各自独立）
            launch { initDataStep1() }
            launch { initDataStep2() }
            launch { initDataStep3() }
        }
    }

    /**
     * 分步骤初始化
     */
    private suspend fun initDataStep1() {
    }

    private suspend fun initDataStep2() {
    }

    private suspend fun initDataStep3() {
    }

    // ==================== 列表数据全选状态 ====================
    private val isContactsAllSelected: LiveData<Boolean> = _contacts.map { items ->
        // 当列表为空时，应该显示为未全选状态（false），而不是 true
        items.isNotEmpty() && items.all { it.isSelected ?: false }
    }

    /**
     * A null isSelected counts as unselected, so one null entry keeps this false.
     */
    private val isGroupsAllSelected: LiveData<Boolean> = _groups.map { items ->
        // 当列表为空时，应该显示为未全选状态（false），而不是 true
        items.isNotEmpty() && items.all { it.isSelected ?: false }
    }

    private val isRecentChatsAllSelected: LiveData<Boolean> = _recentChats.map { items ->
        // 当列表为空时，应该显示为未全选状态（false），而不是 true
        items.isNotEmpty() && items.all { it.isSelected ?: false }
    }

    private val isTagsAllSelected: LiveData<Boolean> = _oringinalTags.map { items ->
        // 当列表为空时，应该显示为未全选状态（false），而不是 true
        items.isNotEmpty() && items.all { it.isSelected ?: false }
    }

    /**
     * These are exposed as read-only LiveData, so only this class can change the flags.
     */
    fun isContactsAllSelected(): LiveData<Boolean> = isContactsAllSelected
    fun isGroupsAllSelected(): LiveData<Boolean> = isGroupsAllSelected
    fun isRecentChatsAllSelected(): LiveData<Boolean> = isRecentChatsAllSelected
    fun isTagsAllSelected(): LiveData<Boolean> = isTagsAllSelected

    // ==================== 加载分发 ====================

    /**
     * 加载联系人数据
     */
    fun loadContacts() {
        viewModelScope.launch(ioDispatcher) {
            try {
                // Each emission replaces the whole list. Collection keeps going until the flow
                // ends or the scope is cancelled.
                friendRepository.getFriendList(true).collect { shareTargets ->
                    _contacts.postValue(shareTargets)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // A failed load posts an empty list, so the all-selected flag for this list reads
                // false.
                _contacts.postValue(emptyList())
            }
        }
    }

    /**
     * 加载群聊数据
     */
    fun loadGroups() {
        viewModelScope.launch(ioDispatcher) {
            try {
                // Each group list emission is rebuilt against the map as it stands at that moment.
                groupListRepository.getMyGroupList(false).collect { groupList ->
                    val targetsMap = _targetsMap.value ?: emptyMap()
                    // 直接返回查询到的新List
                    val iterableList = groupList.entries.map { (groupId, group) ->
                        val targetId = TargetId(groupId, true)
                        // The key is built with isGroup = true, so a group ID cannot match a
                        // contact with the same ID. An existing entry is reused so its selection
                        // survives a reload.
                        val localShareTarget = targetsMap.get(targetId)
                        if (localShareTarget == null) ShareTarget.fromGroupChatInfoEntity(group)
                        else localShareTarget
                    }
                    _groups.postValue(iterableList)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                _groups.postValue(emptyList())
            }
        }
    }

    /**
     * 加载标签数据
     */
    fun loadTags() {
        viewModelScope.launch(ioDispatcher) {
            try {
                // 直接调用 getTagsAsResponse() 返回 Flow，然后 collect
                tagCacheRepository.getTagsAsResponse().collect { shareTargets ->
                    // 直接返回查询到的新List
                    _oringinalTags.postValue(shareTargets)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                _oringinalTags.postValue(emptyList())
            }
        }
    }

    // ==================== 全选/重置功能 ====================

    /**
     * 全选联系人
     * 注意：只更新 _targetsMap 中已有目标的 isSelected 属性
     */
    fun selectAllContacts(selected: Boolean) {
        viewModelScope.launch(ioDispatcher) {
            val currentList = _contacts.value ?: emptyList()

            // The map is copied rather than edited in place, so observers receive a new map
            // instance through postValue.
            val targetsMap = _targetsMap.value?.toMutableMap() ?: mutableMapOf()
            currentList.forEach { currentT ->
                val targetId = TargetId(currentT.id, currentT.isGroup)
                // Only targets already in _targetsMap change. If contacts are A and B but the map
                // holds only A, just A is flipped, and an empty map posts back empty.
                targetsMap.get(targetId)?.let { targetT ->
                    targetsMap[targetId] = targetT.copy(isSelected = selected)
                }
            }
            _targetsMap.postValue(targetsMap)
        }
    }

    /**
     * 全选群组
     * 注意：只更新 _targetsMap 中已有目标的 isSelected 属性
     */
    fun selectAllGroups(selected: Boolean) {
        viewModelScope.launch(ioDispatcher) {
            val currentList = _groups.value ?: emptyList()

            val targetsMap = _targetsMap.value?.toMutableMap() ?: mutableMapOf()
            currentList.forEach { currentT ->
                val targetId = TargetId(currentT.id, currentT.isGroup)
                targetsMap.get(targetId)?.let { targetT ->
                    targetsMap[targetId] = targetT.copy(isSelected = selected)
                }
            }
            _targetsMap.postValue(targetsMap)
        }
    }

    /**
     * 全选最近聊天
     * 注意：只更新 _targetsMap 中已有目标的 isSelected 属性
     */
    fun selectAllRecentChats(selected: Boolean) {
        viewModelScope.launch(ioDispatcher) {
            val currentList = _recentChats.value ?: emptyList()

            val targetsMap = _targetsMap.value?.toMutableMap() ?: mutableMapOf()
            currentList.forEach { currentT ->
                val targetId = TargetId(currentT.id, currentT.isGroup)
                targetsMap.get(targetId)?.let { targetT ->
                    targetsMap[targetId] = targetT.copy(isSelected = selected)
                }
            }
            _targetsMap.postValue(targetsMap)
        }
    }

    /**
     * 全选标签
     */
    fun selectAllTags(selected: Boolean) {
        viewModelScope.launch(ioDispatcher) {
            val currentList = _oringinalTags.value ?: emptyList()

            // Tags are selected by rewriting the tag list itself, not _targetsMap, which drives
            // isTagsAllSelected directly.
            val processedList = currentList.map { shareTarget ->
                shareTarget.copy(isSelected = selected)
            }
            _oringinalTags.postValue(processedList)
        }
    }
}
