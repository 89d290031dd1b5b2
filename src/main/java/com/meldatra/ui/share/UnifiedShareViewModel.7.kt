package com.meldatra.ui.share

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.meldatra.core.entity.kotlin.ForwardMessageItem
import com.meldatra.core.entity.kotlin.ForwardTargetResult
import com.meldatra.core.entity.kotlin.ShareTarget
import com.meldatra.core.entity.kotlin.UrlItem
import com.meldatra.core.repository.TagCacheRepository
import com.meldatra.core.repository.contract.IBusinessAccountRepository
import com.meldatra.core.repository.contract.ICollectRepository
import com.meldatra.core.repository.contract.IConversationRepository
import com.meldatra.core.repository.contract.IFriendRepository
import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.core.repository.contract.IMessageRepository
import com.meldatra.core.utils.UserLabels
import com.meldatra.ui.contacts.FriendSortOption
import kotlinx.coroutines.CoroutineDispatcher
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

class UnifiedShareViewModel(
    private val tagCacheRepository: TagCacheRepository,
    private val friendRepository: IFriendRepository,
    private val conversationRepository: IConversationRepository,
    private val groupListRepository: IGroupListRepository,
    private val messageRepository: IMessageRepository,
    private val collectRepository: ICollectRepository,
    private val businessAccountRepo: IBusinessAccountRepository,
    private val ioDispatcher: CoroutineDispatcher,
    private val unknownUserLabel: UserLabels.Clock
) : ViewModel() {

    private val MAX_COLLAPSED_ITEMS = 5

    // ============ Search State ============

    private val _lastSearchQuery = MutableLiveData<String>("")
    val lastSearchQuery: LiveData<String> get() = _lastSearchQuery
    private val _sortOption = MutableLiveData<FriendSortOption>(FriendSortOption.RECENTLY_ADDED)

    // ============ Share Content ============

    private val _sourceType = MutableLiveData<Int>()
    val sourceType: LiveData<Int> get() = _sourceType

    private var shareMessage: List<ForwardMessageItem> = emptyList()
    internal var shareCollect: List<String> = emptyList()
    private var sharedUris: List<Uri> = emptyList()
    internal var sharedUriData: List<SharedUriItem> = emptyList()
    internal var shareUrls: List<UrlItem> = emptyList()

    // ============ Targets Map ============

    internal val _targetsMap = MutableLiveData<Map<String, ShareTarget>>(mutableMapOf())
    internal val _oringinalTags = MutableLiveData<List<ShareTarget>>(emptyList())
    /**
     * RECENTLY_ADDED and LAST_ACTIVITY keep the incoming order, which is the map's value order.
     * NAME sorts by displayName; sortedBy is stable, so entries with equal names keep that order.
     * Each branch builds a new list and never touches the caller's.
     */
    private fun sortContacts(contacts : List<ShareTarget>, sortOption: FriendSortOption) : List<ShareTarget>{
            return when(sortOption){
                FriendSortOption.RECENTLY_ADDED -> {
                    mutableListOf(*contacts.toTypedArray())
                }
                FriendSortOption.NAME ->{
                    mutableListOf(*contacts.toTypedArray()).sortedBy { it.displayName }
                }
                FriendSortOption.LAST_ACTIVITY -> {
                    mutableListOf(*contacts.toTypedArray())
                }
            }
    }
    /**
     * Re-filters when either the target map or the query changes. An empty query passes every
     * recent chat. Otherwise the match is case-insensitive on name or remarkName, so "an" matches
     * the name "Anna" and the remark "Dan".
     */
    internal val _recentChats: MediatorLiveData<List<ShareTarget>> = MediatorLiveData<List<ShareTarget>>().apply {
        addSource(_targetsMap) { map ->
            val q = lastSearchQuery.value ?: ""
            val rc = map.values.filter { t -> t.isRecentChat() }
            o(if (q.isEmpty()) rc else rc.filter { t ->
                t.name.lowercase().contains(q.lowercase()) || t.remarkName.lowercase().contains(q.lowercase())
            })
        }
        addSource(lastSearchQuery) { q ->
            val rc = (_targetsMap.value ?: emptyMap()).values.filter { t -> t.isRecentChat() }
            o(if (q.isEmpty()) rc else rc.filter { t ->
                t.name.lowercase().contains(q.lowercase()) || t.remarkName.lowercase().contains(q.lowercase())
            })
        }
    }
    private val recentChats: LiveData<List<ShareTarget>> = MediatorLiveData<List<ShareTarget>>().apply {
        addSource(_recentChats) { rc -> o(rc) }
    }
    /**
     * Private chats only, meaning every target that is not a group. Rebuilt on map, query or sort
     * changes. NAME is used only while _sortOption holds null; its initial value is
     * RECENTLY_ADDED.
     */
    private val _contacts: MediatorLiveData<List<ShareTarget>> = MediatorLiveData<List<ShareTarget>>().apply {
        addSource(_targetsMap) { map ->
            val q = lastSearchQuery.value ?: ""
            val sort = _sortOption.value ?: FriendSortOption.NAME
            val cc = map.values.filter { t -> !t.isGroup }
            o(sortContacts(if (q.isEmpty()) cc else cc.filter { t ->
                t.name.lowercase().contains(q.lowercase()) || t.remarkName.lowercase().contains(q.lowercase())
            } , sort))
        }
        addSource(lastSearchQuery) { q ->
            val cc = (_targetsMap.value ?: emptyMap()).values.filter { t -> !t.isGroup }
            val sort = _sortOption.value ?: FriendSortOption.NAME
            o(sortContacts(if (q.isEmpty()) cc else cc.filter { t ->
                t.name.lowercase().contains(q.lowercase()) || t.remarkName.lowercase().contains(q.lowercase())
            } , sort))
        }
        addSource(_sortOption) { it ->
            val q = lastSearchQuery.value ?: ""
            val cc = (_targetsMap.value ?: emptyMap()).values.filter { t -> !t.isGroup }
            val sort = it
            o(sortContacts(if (q.isEmpty()) cc else cc.filter { t ->
                t.name.lowercase().contains(q.lowercase()) || t.remarkName.lowercase().contains(q.lowercase())
            } , sort))
        }

    }
    val contacts: LiveData<List<ShareTarget>> get() = _contacts
    /**
     * Groups match the query on name only, never on remarkName.
     */
    private val _groups: MediatorLiveData<List<ShareTarget>> = MediatorLiveData<List<ShareTarget>>().apply {
        addSource(_targetsMap) { map ->
            val q = _lastSearchQuery.value ?: ""
            val gc = map.values.filter { t -> t.isGroup }
            o(if (q.isEmpty()) gc else gc.filter { t -> t.name.lowercase().contains(q.lowercase()) })
        }
        addSource(lastSearchQuery) { q ->
            val gc = (_targetsMap.value ?: emptyMap()).values.filter { t -> t.isGroup }
            o(if (q.isEmpty()) gc else gc.filter { t -> t.name.lowercase().contains(q.lowercase()) })
        }
    }
    private val groups: LiveData<List<ShareTarget>> get() = _groups
    /**
     * Tags come from _oringinalTags, not from _targetsMap, so they never appear in recent chats,
     * contacts or groups.
     */
    private val _tags: MediatorLiveData<List<ShareTarget>> = MediatorLiveData<List<ShareTarget>>().apply {
        addSource(_oringinalTags) { _ ->
            val q = lastSearchQuery.value ?: ""
            val tagsList = _oringinalTags.value ?: emptyList()
            o(if (q.isEmpty()) tagsList else tagsList.filter { t ->
                t.name.lowercase().contains(q.lowercase()) || t.remarkName.lowercase().contains(q.lowercase())
            })
        }
        addSource(lastSearchQuery) { q ->
            val tagsList = _oringinalTags.value ?: emptyList()
            o(if (q.isEmpty()) tagsList else tagsList.filter { t ->
                t.name.lowercase().contains(q.lowercase())
            })
        }
    }
    private val tags: LiveData<List<ShareTarget>> get() = _tags
    /**
     * Selected map targets come first, then selected tags. A change to either source rebuilds the
     * whole list.
     */
    private val _selectedTargets: MediatorLiveData<List<ShareTarget>> = MediatorLiveData<List<ShareTarget>>().apply {
        addSource(_targetsMap) { map ->
            o(map.values.filter { t -> t.selected } + (_oringinalTags.value?.filter { t -> t.selected } ?: emptyList()))
        }
        addSource(_oringinalTags) { tags ->
            o((_targetsMap.value?.values?.filter { t -> t.selected } ?: emptyList()) + tags.filter { t -> t.selected })
        }
    }
    private val selectedTargets: LiveData<List<ShareTarget>> get() = _selectedTargets

    // ============ Send State ============

    private val _sendResult = MutableLiveData<Any?>()
    private val sendResult: LiveData<Any?> get() = _sendResult

    // 转发分发互斥锁。
    private val forwardDispatchLock = Any()

    // 转发结果记录 —— 记录每个目标的转发结果。
    private val forwardHistory: MutableList<ForwardTargetResult> = mutableListOf()
    private val uncertainTargets = ConcurrentHashMap.newKeySet<Pair<String, Int>>()

    // ============ 防重复发送 ============

    private val sendInFlight = AtomicBoolean(false)

    // ============ Upload State ============

    private val _uploadResult = MutableLiveData<Any?>()
    val uploadResult: LiveData<Any?> get() = _uploadResult

    data class SendResult(val success: Boolean, val message: String? = null)

    data class ForwardDispatchResult(val ok: List<String>, val skipped: List<String>)

    /**
     * Clears the in-flight flag so the next send can start. The flag stays set until this is
     * called.
     */
    fun endSend() { sendInFlight.set(false) }

    /**
     * A MediatorLiveData only pulls from its sources while it has an active observer. Without one,
     * this can return a stale list or an empty one.
     */
    fun getAllSelectedTargets(): List<ShareTarget> {
        return selectedTargets.value ?: emptyList()
    }
    /**
     * all() on an empty list is true, so an empty or fully filtered-out list reads as all
     * selected.
     */
    private val isRecentChatsAllSelected: LiveData<Boolean> = Transformations.a(_recentChats) { tList ->
        tList.all { it.selected }
    }

    private val isContactsAllSelected: LiveData<Boolean> = Transformations.a(contacts) { tList ->
        tList.all { it.selected }
    }

    private val isGroupsAllSelected: LiveData<Boolean> = Transformations.a(groups) { tList ->
        tList.all { it.selected }
    }

    private val isTagsAllSelected: LiveData<Boolean> = Transformations.a(tags) { tList ->
        tList.all { it.selected }
    }
}
