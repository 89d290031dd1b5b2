/*
 * Holds the tag list, the members of one tag and the results of tag operations for the tag
 * screens, with each operation run as a coroutine on ioDispatcher that collects a repository flow
 * already mapped to DataResult. Thrown exceptions and server error results both become ErrorResult
 * tagged with the chat portal source, and a blank converted message is replaced by a fixed
 * fallback. Creating or deleting tags and changing a friend's tags call loadTags on success, so
 * tagsState refreshes without a separate call. Tag and member searches filter in-memory snapshots
 * that only successful loads fill, so a search before the first load yields an empty list.
 * StateFlows keep their last result for new collectors; the SharedFlows without replay deliver
 * only to collectors active when the result is emitted.
 */
package com.meldatra.ui.contacts.tag

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldatra.core.entity.kotlin.BaseResponseData
import com.meldatra.core.entity.kotlin.ResponseTagItem
import com.meldatra.core.entity.kotlin.TagMember
import com.meldatra.core.utils.CacheUtils
import com.meldatra.openim.api.asChatServerBaseUiState
import com.meldatra.openim.api.asChatServerDataUiState
import com.meldatra.openim.api.model.ChatServerTagMemberDetail
import com.meldatra.openim.repository.ChatServerRepository
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.error.ErrorConverter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Tag View Model
 *
 * Manages tag state for the tag management UI.
 */
class TagViewModel(
    private val chatServerRepository: ChatServerRepository,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : ViewModel() {
    
    // Chat portal uses Int tag IDs
    
    // Tags State
    private val _tagsState = MutableStateFlow<DataResult<List<ResponseTagItem>>>(DataResult.Idle)
    /**
     * Starts as Idle and afterwards holds either a success with the full or filtered tag list or
     * an error; nothing in this class sets Loading.
     */
    val tagsState: StateFlow<DataResult<List<ResponseTagItem>>> = _tagsState.asStateFlow()
    
    /**
     * Kept so that each reload can reapply the same filter when it publishes the new list.
     */
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()
    
    // Store original list to restore when search is cleared
    private var originalTagsList: List<ResponseTagItem> = emptyList()
    /**
     * Replaced on each successful loadTagMembers and read by searchMembers; it stays empty until
     * the first load succeeds.
     */
    private var originalMembersList: List<TagMember> = emptyList()

    private val _searchMembersQuery = MutableStateFlow("")
    /**
     * Only records the latest member query; loadTagMembers publishes the unfiltered list whatever
     * this holds.
     */
    val searchMembersQuery: StateFlow<String> = _searchMembersQuery.asStateFlow()
    /**
     * Lets the next searchMembers call cancel the previous search and wait for it before emitting.
     */
    private var searchMembersJob: Job? = null
    
    // Create Tag State
    private val _createTagState = MutableSharedFlow<DataResult<Any?>>()
    /**
     * With no replay and no buffer, an emit waits until every current collector has taken the
     * value, and a result emitted while nobody collects is lost.
     */
    val createTagState: SharedFlow<DataResult<Any?>> = _createTagState.asSharedFlow()
    
    // Add Friend to Tag State
    private val _addFriendToTagState = MutableStateFlow<DataResult<BaseResponseData>?>(DataResult.Idle)
    /**
     * Keeps the last add result until the next call overwrites it, so a collector that starts
     * later still sees it.
     */
    val addFriendToTagState: StateFlow<DataResult<BaseResponseData>?> = _addFriendToTagState.asStateFlow()
    
    // Remove Friend from Tag State
    private val _removeFriendFromTagState = MutableStateFlow<DataResult<BaseResponseData>?>(DataResult.Idle)
    val removeFriendFromTagState: StateFlow<DataResult<BaseResponseData>?> = _removeFriendFromTagState.asStateFlow()
    
    // Delete Tags State
    private val _removeDeleteTags = MutableSharedFlow<DataResult<BaseResponseData>>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    /**
     * The one-slot buffer with DROP_OLDEST means emit never suspends; if two results arrive before
     * the collector reads, only the newer survives, and none is replayed to later collectors.
     */
    val removeDeleteTags: SharedFlow<DataResult<BaseResponseData>> = _removeDeleteTags.asSharedFlow()
    
    // Tag Members State
    private val _tagMembers = MutableSharedFlow<DataResult<List<TagMember>>>(replay = 1)
    /**
     * Both loadTagMembers and searchMembers emit here, so the collector sees loaded and filtered
     * lists in the order they are produced. The last result is replayed, so a list loaded before
     * the screen starts collecting is still shown.
     */
    val tagMembers: SharedFlow<DataResult<List<TagMember>>> = _tagMembers.asSharedFlow()
    
    // Update Tag State
    private val _renameTag = MutableSharedFlow<DataResult<BaseResponseData>>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    /**
     * Configured like removeDeleteTags: emit never waits, a slow collector sees only the newest
     * result, and nothing is replayed.
     */
    val renameTag: SharedFlow<DataResult<BaseResponseData>> = _renameTag.asSharedFlow()
    

    
    /**
     * Load all tags
     */
    fun loadTags(userID: String? = null) {
        // Each call starts a new independent collection, so overlapping reloads can finish in any
        // order and the last one to publish wins.
        viewModelScope.launch(ioDispatcher) {
            chatServerRepository.getTagsWithLimit()
                .asChatServerDataUiState()
                .catch { throwable ->
                    Timber.e(throwable, "Failed to load tags")
                    // Converts the thrown exception into an app error; when it has no message, the
                    // fixed text below is shown instead.
                    val error = ErrorConverter.toAppErrorFromSource(throwable, ErrSource.CHAT_PORTAL)
                    _tagsState.value = DataResult.ErrorResult(
                        message = error.errMsg.ifEmpty { "Failed to load tags" },
                        errCode = error.errCode,
                        source = error.source,
                    )
                }
                .collect { value ->
                    when (value) {
                        is DataResult.SuccessResult -> {
                            val tagInfo = value.data
                            // A response without tags counts as an empty success rather than an
                            // error.
                            val tags = tagInfo.tags ?: emptyList()
                            originalTagsList = tags
                            // The snapshot is stored before publishing so that searchTags always
                            // filters the latest full list. A reload reapplies the active
                            // searchQuery when publishing. The member limit cached next falls
                            // back to 500 when the response carries none.
                            searchTags(_searchQuery.value)
                            // Persist the tag member limit so other features can gate on it
                            CacheUtils.setTagMemberLimit(tagInfo.tagMemberLimit ?: 500)
                        }
                        is DataResult.ErrorResult -> {
                            // The old list in tagsState is replaced by the error, but
                            // originalTagsList is kept, so a later searchTags call publishes the
                            // previous snapshot again.
                            _tagsState.value = DataResult.ErrorResult(
                                message = value.message,
                                errCode = value.errCode,
                                source = ErrSource.CHAT_PORTAL,
                            )
                        }
                        is DataResult.Idle, is DataResult.Loading -> {
                            // No action needed
                        }
                    }
                }
        }
    }
    
    /**
     * Create a new tag
     */
    fun createTag(userID: String? = null, tagName: String) {
        viewModelScope.launch(ioDispatcher) {
            // Failures reach the screen only through createTagState, and loadTags runs only after
            // a successful create.
            chatServerRepository.createTag(tagName).asChatServerDataUiState()
                .catch { throwable ->
                    Timber.e(throwable, "Failed to create tag")
                    val error = ErrorConverter.toAppErrorFromSource(throwable, ErrSource.CHAT_PORTAL)
                    _createTagState.emit(
                        DataResult.ErrorResult(
                            message = error.errMsg.ifEmpty { "Failed to create tag" },
                            errCode = error.errCode,
                            source = error.source,
                        )
                    )
                }
                .collect { value ->
                    when (value) {
                        is DataResult.SuccessResult -> {
                            // This emit waits for current collectors, so the refresh below starts
                            // only after they have taken the result; loadTags then runs in its own
                            // coroutine.
                            _createTagState.emit(DataResult.SuccessResult(value.data))
                            loadTags()
                        }
                        is DataResult.ErrorResult -> _createTagState.emit(
                            DataResult.ErrorResult(
                                message = value.message,
                                errCode = value.errCode,
                                source = ErrSource.CHAT_PORTAL,
                            )
                        )
                        is DataResult.Loading -> {}
                        is DataResult.Idle -> {}
                    }
                }
        }
    }
    
    /**
     * Add friend to tags
     */
    fun addFriendToTag(userId: Long, tagIds: List<Long>) {
        viewModelScope.launch(ioDispatcher) {
            // The IDs are narrowed with toInt, which keeps only the low 32 bits; for example
            // 4294967297 becomes 1.
            chatServerRepository.addFriendToTag(
                friendID = userId.toString(),
                tagIDs = tagIds.map { it.toInt() }
            ).asChatServerBaseUiState()
                .catch { throwable ->
                    Timber.e(throwable, "Failed to add friend to tag")
                    val error = ErrorConverter.toAppErrorFromSource(throwable, ErrSource.CHAT_PORTAL)
                    _addFriendToTagState.value = DataResult.ErrorResult(
                        message = error.errMsg.ifEmpty { "Failed to add friend to tag" },
                        errCode = error.errCode,
                        source = error.source,
                    )
                }
                .collect { value ->
                    when (value) {
                        is DataResult.SuccessResult -> {
                            // The server payload is dropped and an empty BaseResponseData is
                            // reported; the reload then refreshes the tag list, whose entries
                            // carry their members.
                            _addFriendToTagState.value = DataResult.SuccessResult(BaseResponseData())
                            loadTags()
                        }
                        is DataResult.ErrorResult -> _addFriendToTagState.value = DataResult.ErrorResult(
                            message = value.message,
                            errCode = value.errCode,
                            source = ErrSource.CHAT_PORTAL,
                        )
                        is DataResult.Loading -> {}
                        is DataResult.Idle -> {}
                    }
                }
        }
    }
    
    /**
     * Remove friend from tags
     */
    fun removeFriendFromTag(userId: Long, tagIds: List<Long>) {
        viewModelScope.launch(ioDispatcher) {
            // Uses the same ID conversions as addFriendToTag: the friend ID goes as text and the
            // tag IDs are narrowed to Int.
            chatServerRepository.removeFriendFromTag(
                friendID = userId.toString(),
                tagIDs = tagIds.map { it.toInt() }
            ).asChatServerBaseUiState()
                .catch { throwable ->
                    Timber.e(throwable, "Failed to remove friend from tag")
                    val error = ErrorConverter.toAppErrorFromSource(throwable, ErrSource.CHAT_PORTAL)
                    _removeFriendFromTagState.value = DataResult.ErrorResult(
                        message = error.errMsg.ifEmpty { "Failed to remove friend from tag" },
                        errCode = error.errCode,
                        source = error.source,
                    )
                }
                .collect { value ->
                    when (value) {
                        is DataResult.SuccessResult -> {
                            // Same as the add path: an empty payload is reported, then the tag
                            // list is reloaded so member changes show in tagsState.
                            _removeFriendFromTagState.value = DataResult.SuccessResult(BaseResponseData())
                            loadTags()
                        }
                        is DataResult.ErrorResult -> _removeFriendFromTagState.value = DataResult.ErrorResult(
                            message = value.message,
                            errCode = value.errCode,
                            source = ErrSource.CHAT_PORTAL,
                        )
                        is DataResult.Loading -> {}
                        is DataResult.Idle -> {}
                    }
                }
        }
    }
    
    /**
     * Delete tags
     */
    fun deleteTags(tagIds: List<Long>) {
        viewModelScope.launch(ioDispatcher) {
            // The whole list is sent in one request, so one result is reported for all the tags.
            chatServerRepository.deleteTags(tagIds.map { it.toInt() }).asChatServerBaseUiState()
                .catch { throwable ->
                    Timber.e(throwable, "Failed to delete tags")
                    val error = ErrorConverter.toAppErrorFromSource(throwable, ErrSource.CHAT_PORTAL)
                    _removeDeleteTags.emit(
                        DataResult.ErrorResult(
                            message = error.errMsg.ifEmpty { "Failed to delete tags" },
                            errCode = error.errCode,
                            source = error.source,
                        )
                    )
                }
                .collect { value ->
                    when (value) {
                        is DataResult.SuccessResult -> {
                            // Emitting into the one-slot buffer does not wait, so loadTags starts
                            // right away even when nobody collects.
                            _removeDeleteTags.emit(DataResult.SuccessResult(BaseResponseData()))
                            loadTags()
                        }
                        is DataResult.ErrorResult -> _removeDeleteTags.emit(
                            DataResult.ErrorResult(
                                message = value.message,
                                errCode = value.errCode,
                                source = ErrSource.CHAT_PORTAL,
                            )
                        )
                        is DataResult.Loading -> {}
                        is DataResult.Idle -> {}
                    }
                }
        }
    }
    
    /**
     * Load tag members
     */
    fun loadTagMembers(tagId: Long) {
        viewModelScope.launch(ioDispatcher) {
            // The result goes to _tagMembers, which replays its latest value, so a screen that
            // opens after the load still gets it.
            chatServerRepository.getTagMembers(tagId.toInt()).asChatServerDataUiState()
                .catch { throwable ->
                    Timber.e(throwable, "Failed to load tag members")
                    val error = ErrorConverter.toAppErrorFromSource(throwable, ErrSource.CHAT_PORTAL)
                    _tagMembers.emit(
                        DataResult.ErrorResult(
                            message = error.errMsg.ifEmpty { "Failed to load tag members" },
                            errCode = error.errCode,
                            source = error.source,
                        )
                    )
                }
                .collect { value ->
                    when (value) {
                        is DataResult.ErrorResult -> _tagMembers.emit(
                            DataResult.ErrorResult(
                                message = value.message,
                                errCode = value.errCode,
                                source = ErrSource.CHAT_PORTAL,
                            )
                        )
                        is DataResult.Loading -> {}
                        is DataResult.Idle -> {}
                        is DataResult.SuccessResult -> {
                            // Each API detail is mapped by toTagMember, where a memberId that is
                            // not a number becomes 0.
                            val members = value.data.map { it.toTagMember() }
                            // The snapshot is stored before emitting so any later search filters
                            // this list; the emitted list is unfiltered even if a member query is
                            // active.
                            originalMembersList = members
                            _tagMembers.emit(DataResult.SuccessResult(members))
                        }
                    }
                }
        }
    }
    
    /**
     * Filters the member snapshot in memory and emits the result into the same tagMembers flow as
     * loadTagMembers.
     */
    fun searchMembers(query: String) {
        val previousSearch = searchMembersJob
        searchMembersJob = viewModelScope.launch(ioDispatcher) {
            // Waiting for the previous search to finish keeps two searches from emitting out of
            // order, so the last query typed is the last list shown.
            previousSearch?.cancelAndJoin()
            _searchMembersQuery.value = query
            if (query.isEmpty()) {
                // Only an exactly empty query restores the full list; a single space still
                // filters, keeping members whose nickname contains a space.
                _tagMembers.emit(DataResult.SuccessResult(originalMembersList))
            } else {
                // Case-insensitive substring match on the nickname; for example "an" keeps "Anna"
                // and "Dan".
                val filtered = originalMembersList.filter { member ->
                    member.nickName.contains(query, ignoreCase = true)
                }
                _tagMembers.emit(DataResult.SuccessResult(filtered))
            }
        }
    }

    /**
     * Remove member from tag and reload the tag's members on success.
     */
    fun removeMember(member: TagMember) {
        // Failures here are only logged: neither a thrown exception nor a server ErrorResult is
        // reported to any state flow, and the screen sees a change only when the reload after a
        // success emits.
        viewModelScope.launch(ioDispatcher) {
            // The tag ID is narrowed to Int and the member ID is sent as text, so a member whose
            // ID failed to parse is sent as "0".
            chatServerRepository
                .removeTagMember(member.tagId.toInt(), member.memberId.toString())
                .asChatServerBaseUiState()
                .catch { throwable ->
                    Timber.e(throwable, "Failed to remove tag member")
                }
                .collect { value ->
                    when (value) {
                        is DataResult.SuccessResult -> {
                            // Reload members for this tag to reflect the removal
                            loadTagMembers(member.tagId)
                        }
                        is DataResult.ErrorResult -> {}
                        is DataResult.Loading -> {}
                        is DataResult.Idle -> {}
                    }
                }
        }
    }
    
    /**
     * Update tag
     */
    fun updateTag(tagId: Long, name: String? = null) {
        // A null name is sent as an empty string. A successful rename does not reload tags, so
        // tagsState keeps the old name until loadTags runs again.
        viewModelScope.launch(ioDispatcher) {
            chatServerRepository.updateTag(
                tagID = tagId.toInt(),
                tagName = name ?: ""
            ).asChatServerBaseUiState()
                .catch { throwable ->
                    Timber.e(throwable, "Failed to rename tag")
                    val error = ErrorConverter.toAppErrorFromSource(throwable, ErrSource.CHAT_PORTAL)
                    _renameTag.emit(
                        DataResult.ErrorResult(
                            message = error.errMsg.ifEmpty { "Failed to rename tag" },
                            errCode = error.errCode,
                            source = error.source,
                        )
                    )
                }
                .collect { value ->
                    when (value) {
                        is DataResult.ErrorResult -> _renameTag.emit(
                            DataResult.ErrorResult(
                                message = value.message,
                                errCode = value.errCode,
                                source = ErrSource.CHAT_PORTAL,
                            )
                        )
                        is DataResult.Loading -> {}
                        is DataResult.Idle -> {}
                        is DataResult.SuccessResult -> {
                            _renameTag.emit(DataResult.SuccessResult(BaseResponseData()))
                        }
                    }
                }
        }
    }
    
    /**
     * Search tags and members
     */
    fun searchTags(query: String) {
        // Stored first so that a later loadTags reapplies this query; this runs on the caller's
        // thread, or on ioDispatcher when loadTags calls it.
        _searchQuery.value = query
        
        // An exactly empty query republishes the whole snapshot without filtering.
        if (query.isEmpty()) {
            _tagsState.value = DataResult.SuccessResult(originalTagsList)
        } else {
            // A tag is kept if its name or any member's name contains the query, ignoring case; a
            // null member list counts as no match. For example "bo" keeps a tag named "Books" and
            // a tag "Family" with a member "Bob".
            val filteredList = originalTagsList.filter { tag ->
                tag.tagName.contains(query, ignoreCase = true) ||
                (tag.tagMember?.any { member ->
                    member.name.contains(query, ignoreCase = true)
                } == true)
            }
            // Always published as a success, even when no tag matches and the list is empty.
            _tagsState.value = DataResult.SuccessResult(filteredList)
        }
    }

    /**
     * Converts a [ChatServerTagMemberDetail] from the chat-portal API to the [TagMember]
     * domain model used by the UI.
     */
    internal fun ChatServerTagMemberDetail.toTagMember() =
        TagMember(
            tagId = tagId,
            memberId = memberId.toLongOrNull() ?: 0L,
            nickName = nickName,
            headImg = headImg,
        )

}
