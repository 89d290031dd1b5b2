package com.meldatra.ui.my.chatsetting.quickreply

import androidx.lifecycle.viewModelScope
import chat.support.IdOrdering
import chat.support.InputCheckResult
import chat.support.QuickReplyTab
import chat.support.TabResolver
import chat.support.isTabAvailable
import chat.support.itemsForTab
import chat.support.tabCategoryId
import com.meldatra.core.repository.contract.IQuickReplyRepository
import com.meldatra.core.repository.contract.QuickReplyAttachment
import com.meldatra.core.repository.contract.QuickReplyAttachmentDraft
import com.meldatra.core.repository.contract.QuickReplyInvalidReason
import com.meldatra.core.repository.contract.QuickReplyItemDraft
import com.meldatra.core.repository.contract.QuickReplyResult
import com.meldatra.core.repository.contract.QuickReplySnapshot
import com.meldatra.core.repository.contract.QuickReplyType
import com.meldatra.core.utils.CharacterCounter
import com.meldatra.core.utils.TextMeasurer
import com.meldatra.sdk.StringResources
import com.meldatra.ui.base.BaseViewModel
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.error.toAppErrorFromSource
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * 快速回覆管理頁的 ViewModel.
 *
 * 狀態：[state]（列表/分類/revision/in-flight）與 [draft]（編輯草稿），一次性通知走 [events]。
 * 同一時間只允許一筆寫入（[beginWrite] / [endWrite]）；其中只有圖片上傳這個前置步驟可被取消，
 * 已送出的後端寫入不可取消。
 */
class QuickReplyManageViewModel(
    internal val repository: IQuickReplyRepository,
    private val attachmentUploader: QuickReplyAttachmentUploader,
    counter: TextMeasurer = CharacterCounter,
) : BaseViewModel() {

    /**
     * TAG labels the Timber warnings logged by moveToEndOfCategory and uploadIfNeeded; the two
     * limits are used only when the snapshot does not supply its own.
     */
    private companion object {
        const val TAG = "QuickReplyManage"

        // snapshot 沒有帶上限時使用的預設長度上限
        const val TEXT_MAX_LENGTH = 1000
        /**
         * Used as the category-name limit when there is no snapshot, and always as the draft-name
         * limit in validate, which never reads a limit from the snapshot.
         */
        const val NAME_MAX_LENGTH = 20
    }

    // 名稱 / 內容 / 分類名稱的長度檢查（依 counter 計字數）
    val textRules = TabResolver(counter)

    /**
     * Internal rather than private, so any code in the module that holds this view model can
     * update it; outside callers get the read-only state.
     */
    internal val _state = MutableStateFlow(QuickReplyManageState())
    val state: StateFlow<QuickReplyManageState> = _state.asStateFlow()

    /**
     * Null means no editor is open. Every update* method goes through ?.copy, so edits made while
     * it is null are dropped.
     */
    internal val _draft = MutableStateFlow<QuickReplyEditDraft?>(null)
    val draft: StateFlow<QuickReplyEditDraft?> = _draft.asStateFlow()

    // buffered — 一次性事件
    internal val _events = Channel<QuickReplyResult2>(Channel.BUFFERED)
    val events: Flow<QuickReplyResult2> = _events.receiveAsFlow()

    /**
     * Non-null only while uploadIfNeeded is waiting on the uploader; it marks the one phase of a
     * write that discardDraft can cancel.
     */
    private var uploadingJob: Job? = null

    /**
     * Records the draft operation that last took the write lock, so retryLastWrite repeats it;
     * while it is null, a retry saves.
     */
    private var lastDraftWrite: DraftWrite? = null

    internal enum class DraftWrite { SAVE, DELETE }

    /**
     * The initial load runs at once; if available emits true when collected, a second load runs
     * beside it.
     */
    init {
        load()
        viewModelScope.launch {
            repository.available.collect { available ->
                if (available) {
                    // loading is switched on only when recovering from unavailable, so a normal
                    // state is left untouched before the reload.
                    _state.update { current ->
                        if (current.unavailable) current.copy(unavailable = false, loading = true) else current
                    }
                    load()
                } else {
                    // Drops the draft and clears busy, so a write still in flight no longer holds
                    // the lock.
                    markUnavailable()
                }
            }
        }
    }

    /** 套用 [snapshot] 進列表；若目前分頁已不存在則退回「全部」。 */
    internal fun applySnapshot(snapshot: QuickReplySnapshot) {
        // If the selected tab's category is gone, the tab falls back to All; otherwise the user
        // stays on the current tab.
        _state.update { current ->
            val tab = if (snapshot.isTabAvailable(current.tab)) current.tab else QuickReplyTab.QuickReplyTabAll
            current.copy(loadFailed = false, snapshot = snapshot, tab = tab)
        }
    }

    /** 進入寫入交易；回傳 false 表示已進行中或已 unavailable，呼叫端不送出 mutation。 */
    private fun beginWrite(): Boolean {
        // Check-then-set on busy is the only write lock. Every caller that gets true must later
        // reach endWrite, through handleWrite's finally, onWriteError or an explicit call.
        val current = _state.value
        // An unavailable feature refuses writes the same way an in-flight write does.
        if (current.busy || current.unavailable) return false
        _state.update { it.copy(busy = true) }
        return true
    }

    /** 釋放寫入交易鎖。 */
    internal fun endWrite() = _state.update { it.copy(busy = false) }

    /** 單一寫入結果分派（save/delete/category/等）：成功才套用 snapshot 並交給 [onSuccess]；結束時一律釋放鎖。 */
    internal suspend fun handleWrite(
        result: QuickReplyResult,
        onSuccess: suspend (QuickReplySnapshot) -> Unit,
    ) {
        // The finally releases the lock even when onSuccess throws or a suspended send is
        // cancelled.
        try {
            when (result) {
                is QuickReplyResult.Success -> {
                    applySnapshot(result.snapshot)
                    // onSuccess runs after applySnapshot, so it already sees the new list and tab
                    // in state.
                    onSuccess(result.snapshot)
                }

                // Only reports the conflict; the draft is left as it is until refetchAfterConflict
                // rebases it.
                QuickReplyResult.Conflict -> _events.send(QuickReplyResult2.Conflict)

                QuickReplyResult.LimitReached -> {
                    // 重新載入以反映最新的剩餘配額
                    _events.send(QuickReplyResult2.LimitReached)
                    // The reload runs while busy is still true; the lock opens only after it
                    // finishes, in the finally.
                    loadInternal()
                }

                // markUnavailable already clears busy; the endWrite in the finally repeats that
                // without effect.
                QuickReplyResult.Unavailable -> markUnavailable()

                is QuickReplyResult.Invalid -> handleInvalid(result)

                is QuickReplyResult.Failed -> _events.send(QuickReplyResult2.SaveFailed(result.error))

                // A stale result changes nothing, but the lock is still released.
                QuickReplyResult.Stale -> Unit
            }
        } finally {
            endWrite()
        }
    }

    /**
     * 把後端 `invalid` 結果依 reason 分派到 UI 事件：
     * - `FILE_TOO_LARGE`：顯示錯誤後重新載入列表。
     * - `REVISION`、`NOT_FOUND`、`ORDER`：以 [QuickReplyResult2.Invalid] 帶出。
     * - 其他（含沒有 reason）：顯示錯誤。
     */
    private suspend fun handleInvalid(invalid: QuickReplyResult.Invalid) {
        // 以本地化字串作為 fallback 訊息
        val error = invalid.error.copy(fallbackKey = StringResources.quick_reply_invalid)
        // Every reason, including a missing one, is handled here, so each one leads to exactly one
        // event.
        when (invalid.reason) {
            QuickReplyInvalidReason.FILE_TOO_LARGE -> {
                _events.send(QuickReplyResult2.ShowError(error))
                loadInternal()
            }

            // These reasons mean the client acted on an outdated server view, so they are reported
            // separately from plain errors.
            QuickReplyInvalidReason.REVISION, QuickReplyInvalidReason.NOT_FOUND, QuickReplyInvalidReason.ORDER ->
                _events.send(QuickReplyResult2.Invalid(error))

            QuickReplyInvalidReason.TEXT,
            QuickReplyInvalidReason.NAME,
            QuickReplyInvalidReason.CATEGORY_NAME,
            QuickReplyInvalidReason.CONTENT,
            QuickReplyInvalidReason.ATTACHMENT,
            QuickReplyInvalidReason.ATTACHMENT_UNAVAILABLE,
            null -> _events.send(QuickReplyResult2.ShowError(error))
        }
    }

    /** 重拉資料 → 更新 store。失敗回 null（呼叫端決定怎麼處理 UI）。 */
    private suspend fun loadInternal(): QuickReplySnapshot? =
        (loadResult() as? QuickReplyResult.Success)?.snapshot

    /** 拉 snapshot、更新 loading / loadFailed / unavailable 狀態，並回傳原始結果。 */
    private suspend fun loadResult(): QuickReplyResult {
        // loading is set and loadFailed cleared before the repository call, so the UI shows
        // progress during the wait.
        _state.update { it.copy(loading = true, loadFailed = false) }
        val result = repository.load()
        // Any result other than Success or Unavailable, such as Stale or Conflict, counts as a
        // failed load. The raw result is returned so refetchAfterConflict can branch on it.
        when (result) {
            is QuickReplyResult.Success -> {
                applySnapshot(result.snapshot)
                _state.update { it.copy(loading = false) }
            }

            QuickReplyResult.Unavailable -> markUnavailable()
            else -> markLoadFailed()
        }
        return result
    }

    /** 載入失敗：清除 loading 並標記 loadFailed。 */
    private fun markLoadFailed() =
        _state.update { it.copy(loading = false, loadFailed = true) }

    /** 功能不可用：清掉草稿、解除 loading / busy 並標記 unavailable。 */
    internal fun markUnavailable() {
        // The draft is cleared before the flags so the editor closes in the same pass that marks
        // the feature off.
        _draft.value = null
        _state.update { it.copy(loading = false, busy = false, unavailable = true) }
    }

    /**
     * 把 [id] 移到 snapshot 全域順序（allItemIds）的最末端，交後端 reorderItems 持久化；
     * 失敗只記 log，不影響已成功的寫入。
     */
    internal suspend fun moveToEndOfCategory(snapshot: QuickReplySnapshot, id: String) {
        // Example: allItemIds [a, b, c] and id a give [b, c, a]; id c gives [a, b, c], which
        // equals the input and returns early. An id that is not in the list is appended.
        val newOrder = snapshot.allItemIds.filterNot { it == id } + id
        if (newOrder == snapshot.allItemIds) return // 已在末端，省一次 round-trip
        // Uses the revision of the snapshot just passed in; any result other than Success or
        // Unavailable is only logged.
        when (val result = repository.reorderItems(snapshot.revision, newOrder)) {
            is QuickReplyResult.Success -> applySnapshot(result.snapshot)
            QuickReplyResult.Unavailable -> markUnavailable()
            else -> Timber.tag(TAG).w("move to end of category skipped: %s", result::class.simpleName)
        }
    }

    /** refetch 失敗：標記載入失敗；未處於 unavailable 時通知 UI。 */
    private fun onRefetchError(): Unit {
        // The failed flag is set first; no event is sent once the feature is unavailable, since
        // that state is already shown.
        markLoadFailed()
        if (!_state.value.unavailable) _events.trySend(QuickReplyResult2.RefetchFailed)
    }

    /**
     * Error handler for launchSafe writes: it frees the lock and reports the error as a
     * chat-portal failure. trySend does not suspend and can drop the event when the buffer is
     * full.
     */
    internal fun onWriteError(error: Throwable) {
        endWrite()
        _events.trySend(QuickReplyResult2.SaveFailed(error.toAppErrorFromSource(ErrSource.CHAT_PORTAL)))
    }

    /**
     * 把草稿以新 server snapshot 重綁：原項目換成最新版本（已刪除則為 null）並更新 baseRevision，
     * 分類已不存在則清成「未指定」。
     */
    private fun QuickReplyEditDraft.rebasedOn(snapshot: QuickReplySnapshot): QuickReplyEditDraft {
        // original becomes null when the item no longer exists in the snapshot; the edited name,
        // text and type are kept.
        val fresh = original?.let { original -> snapshot.items.firstOrNull { it.id == original.id } }
        val categoryId = categoryId?.takeIf { id -> snapshot.categories.any { it.id == id } }
        return copy(original = fresh, baseRevision = snapshot.revision, categoryId = categoryId)
    }

    /** 草稿 → 後端 mutation 的輸入。非文字類型不送文字；圖片只帶已上傳的 metadata。 */
    private fun QuickReplyEditDraft.toRequest(): QuickReplyItemDraft {
        // Only an Uploaded attachment is sent; saveDraft calls uploadIfNeeded first, which turns a
        // Local image into Uploaded.
        val attachment = (attachmentState as? QuickReplyAttachmentState.Uploaded)?.attachment
        return QuickReplyItemDraft(
            id = original?.id,
            name = name,
            categoryId = categoryId,
            type = type,
            text = if (type == QuickReplyType.TEXT) text else "",
            attachment = attachment?.let { QuickReplyAttachmentDraft(it.fileUrl, it.fileName, it.width, it.height) },
        )
    }

    /**
     * 儲存前上傳草稿中的本機圖片，成功後寫回草稿並重新驗證。
     * 上傳失敗會釋放鎖並送出事件、回傳 null；取消則往外拋。
     */
    internal suspend fun uploadIfNeeded(draft: QuickReplyEditDraft): QuickReplyEditDraft? {
        // Drafts with no local image, including text drafts and already uploaded images, pass
        // through unchanged.
        val pending = draft.attachmentState as? QuickReplyAttachmentState.Local
            ?: return draft // 非本機來源無需上傳，直接交出
        // Stores the job of the calling save coroutine, so cancelling it from discardDraft stops
        // the whole save, not just the upload.
        val job = coroutineContext[Job]
        uploadingJob = job
        val imageUrl = try {
            attachmentUploader.upload(pending.uri)
        } catch (cause: CancellationException) {
            throw cause
        } catch (exception: Exception) {
            Timber.tag(TAG).w(exception, "attachment upload failed")
            // The lock is released before the event, and null tells saveDraft to stop without
            // calling the repository.
            endWrite()
            _events.send(QuickReplyResult2.UploadFailed)
            return null
        } finally {
            // Identity check: the field is cleared only if it still holds this coroutine's job.
            if (uploadingJob === job) uploadingJob = null
        }
        // If cancellation came while the upload returned without noticing it, the save stops here
        // before touching the draft.
        coroutineContext.ensureActive()
        val uploaded = QuickReplyAttachmentState.Uploaded(
            QuickReplyAttachment(imageUrl, pending.fileName, pending.fileSize, pending.width, pending.height),
        )
        // 只在該型別的附件仍是這張本機圖片時才寫回
        _draft.update { current ->
            if (current?.attachments?.get(draft.type) == pending) {
                // Map plus replaces only this type's entry; attachments kept for other types stay
                // as they are.
                current.copy(attachments = current.attachments + (draft.type to uploaded))
            } else {
                current
            }
        }
        val current = _draft.value
        // The draft is read again and revalidated because the user may have edited it during the
        // upload; if it no longer matches or is invalid, the save is abandoned without an event.
        if (current != null && current.attachmentState == uploaded && validate(current).canSave) {
            return current
        }
        endWrite()
        return null
    }

    /**
     * The editor may close when nothing is being written, or when the write is still in the upload
     * phase, which discardDraft can cancel.
     */
    fun canLeaveEditor(): Boolean = !_state.value.busy || uploadingJob != null

    // ── 讀取 ──

    fun load(): Job = launchSafe({ markLoadFailed() }) { loadInternal() }

    /** 衝突後重新載入並把目前草稿重綁到新 snapshot。 */
    fun refetchAfterConflict(): Job = launchSafe({ onRefetchError() }) {
        // The id is captured before loading, since the draft may be replaced while the load
        // suspends.
        val editingId = _draft.value?.original?.id
        when (val result = loadResult()) {
            is QuickReplyResult.Success -> {
                val snapshot = result.snapshot
                _draft.update { it?.rebasedOn(snapshot) }
                if (editingId != null && _draft.value != null) {
                    // Carries null when the edited item was deleted on the server.
                    _events.send(QuickReplyResult2.LatestContent(snapshot.items.firstOrNull { it.id == editingId }))
                }
            }

            // loadResult has already marked Unavailable; a stale result is ignored.
            QuickReplyResult.Unavailable, QuickReplyResult.Stale -> Unit

            // loadResult has already set loadFailed for these results; this only adds the
            // user-facing event.
            QuickReplyResult.Conflict,
            QuickReplyResult.LimitReached,
            is QuickReplyResult.Invalid,
            is QuickReplyResult.Failed -> _events.send(QuickReplyResult2.RefetchFailed)
        }
    }

    // ── 分頁 ──

    fun selectTab(tab: QuickReplyTab) {
        // Any tab is accepted; applySnapshot moves back to All when the next snapshot does not
        // contain it.
        _state.update { it.copy(tab = tab) }
    }

    // ── 輸入 preflight（server 仍裁決） ──

    /** 分類名稱是否改過（未改就不必送） */
    fun categoryNameChanged(id: String?, name: String): Boolean {
        // A new category (id null) or an unknown id is compared with "", so any non-empty name
        // counts as changed. Example: null and "Work" gives true.
        val original = id?.let { id -> _state.value.snapshot?.categories?.firstOrNull { it.id == id }?.name } ?: ""
        return name != original
    }

    /** 分類名稱 preflight：上限取 snapshot 的 categoryNameMaxLength，沒有 snapshot 時用預設值。 */
    fun categoryNameCheck(name: String): InputCheckResult {
        val max = _state.value.snapshot?.categoryNameMaxLength ?: NAME_MAX_LENGTH
        return textRules.resolve(name, max)
    }

    // ── 分類 ──

    fun saveCategory(id: String?, name: String) {
        // Without a loaded snapshot there is no revision to send, so the call does nothing.
        val snapshot = _state.value.snapshot ?: return
        // The name check runs before beginWrite, so an invalid name never takes the lock; no event
        // reports it.
        if (categoryNameCheck(name) == InputCheckResult.Ok && beginWrite()) {
            launchSafe({ onWriteError(it) }) {
                val result = repository.saveCategory(snapshot.revision, id, name)
                handleWrite(result) { fresh ->
                    _draft.update { it?.copy(baseRevision = fresh.revision) }
                    saveCategoryOnSnapshot(fresh)
                }
            }
        }
    }

    fun deleteCategory(id: String) {
        val snapshot = _state.value.snapshot ?: return
        if (!beginWrite()) return
        launchSafe({ onWriteError(it) }) {
            val result = repository.deleteCategory(snapshot.revision, id)
            handleWrite(result) { fresh ->
                _draft.update { it?.copy(baseRevision = fresh.revision) }
                deleteCategoryOnSnapshot(fresh)
            }
        }
    }

    /**
     * Compares against the snapshot's category ids, not the ids the UI last displayed.
     */
    fun saveCategoryOrder(newOrder: List<String>) {
        val snapshot = _state.value.snapshot ?: return
        val current = snapshot.categories.map { it.id }
        // An unchanged order sends Leave and writes nothing.
        if (newOrder == current) {
            _events.trySend(QuickReplyResult2.Leave)
            return
        }
        // Example: current [a, b] and newOrder [a, c] is not a permutation, which means the list
        // changed underneath the UI, so Conflict is sent without a write.
        if (!IdOrdering.isPermutation(current, newOrder)) {
            _events.trySend(QuickReplyResult2.Conflict)
            return
        }
        if (!beginWrite()) return
        launchSafe({ onWriteError(it) }) { saveCategoryOrderWrite(snapshot, newOrder) }
    }

    fun saveItemOrder(newVisibleOrder: List<String>) {
        val snapshot = _state.value.snapshot ?: return
        // Only the items shown in the current tab are compared, so the permutation check covers
        // that tab alone.
        val current = snapshot.itemsForTab(_state.value.tab).map { it.id }
        if (newVisibleOrder == current) {
            _events.trySend(QuickReplyResult2.Leave)
            return
        }
        if (!IdOrdering.isPermutation(current, newVisibleOrder)) {
            _events.trySend(QuickReplyResult2.Conflict)
            return
        }
        if (!beginWrite()) return
        // SaveItemOrder is given this view model and run through its invoke operator.
        launchSafe({ onWriteError(it) }) { SaveItemOrder(snapshot, newVisibleOrder, this@QuickReplyManageViewModel)() }
    }

    // ── Draft ──

    /** 新增永遠建立 text 草稿；之後在編輯器內切換類型（新增才可選類型）。 */
    fun startNew() {
        val snapshot = _state.value.snapshot ?: return
        // A new draft is tied to the revision it started from and to the category of the selected
        // tab.
        _draft.value = QuickReplyEditDraft(
            original = null,
            baseRevision = snapshot.revision,
            type = QuickReplyType.TEXT,
            name = "",
            text = "",
            categoryId = _state.value.tab.tabCategoryId(),
        )
    }

    fun startEdit(itemId: String): Boolean {
        val snapshot = _state.value.snapshot ?: return false
        // Returns false when no snapshot is loaded or the item is gone, so the caller can avoid
        // opening the editor.
        val item = snapshot.items.firstOrNull { it.id == itemId } ?: return false
        _draft.value = QuickReplyEditDraft(
            original = item,
            baseRevision = snapshot.revision,
            type = item.type,
            name = item.name.orEmpty(),
            text = item.text,
            categoryId = item.categoryId,
            attachments = item.attachment?.let {
                // An existing attachment is keyed by the item's own type and starts as Uploaded,
                // so an untouched image is not uploaded again.
                mapOf(item.type to QuickReplyAttachmentState.Uploaded(it))
            } ?: emptyMap(),
        )
        return true
    }

    fun updateName(name: String) {
        _draft.update { it?.copy(name = name) }
    }

    /** 內容（僅 text 類型會送出）。 */
    fun updateText(text: String) {
        _draft.update { it?.copy(text = text) }
    }

    fun updateCategory(categoryId: String?) {
        _draft.update { it?.copy(categoryId = categoryId) }
    }

    /** 切換型別（僅新增草稿可切，寫入進行中不可切）。 */
    fun updateType(type: QuickReplyType) {
        _draft.update { d ->
            if (d == null || !d.isNew || d.type == type || _state.value.busy) return@update d
            d.copy(type = type)
        }
    }

    /** 暫存本機圖片；超過 snapshot 的檔案大小上限時改送事件，text 草稿不接受附件。 */
    fun pickAttachment(local: QuickReplyAttachmentState.Local) {
        // Without a snapshot, or when the limit is not positive, no size limit applies. Example:
        // max 5,000,000 and fileSize 6,000,000 sends AttachmentTooLarge.
        val max = _state.value.snapshot?.maxFileSizeBytes ?: 0L
        if (max > 0 && local.fileSize > max) {
            val isImage = _draft.value?.type == QuickReplyType.IMAGE
            _events.trySend(QuickReplyResult2.AttachmentTooLarge(isImage, max))
            return
        }
        _draft.update {
            // Text drafts and a null draft ignore the pick.
            if (it != null && it.type != QuickReplyType.TEXT) it.withAttachment(local) else it
        }
    }

    /** 移除草稿圖片；寫入進行中不可移除，待儲存送出 mutation 才生效。 */
    fun removeAttachment() {
        // Removing is blocked during a write, so the image that is uploading or being saved stays
        // in the draft.
        if (_state.value.busy) return
        _draft.update { d ->
            d?.withAttachment(null)
        }
    }

    /** 丟棄草稿。寫入進行中只能取消圖片上傳；已送出的寫入不可丟棄，回傳 false。 */
    fun discardDraft(): Boolean {
        // While busy, discarding is allowed only in the upload phase. The lock is released here
        // because uploadIfNeeded rethrows cancellation without calling endWrite.
        if (_state.value.busy) {
            if (uploadingJob == null) return false
            uploadingJob?.cancel()
            uploadingJob = null
            endWrite()
        }
        _draft.value = null
        return true
    }

    fun saveDraft() {
        val current = _draft.value ?: return
        // Validation runs before taking the lock, so an invalid draft never blocks other writes.
        if (validate(current).canSave && beginWrite()) {
            lastDraftWrite = DraftWrite.SAVE
            launchSafe({ onWriteError(it) }) {
                // Nothing to save: close the editor right away.
                if (!current.isNew && !current.isModified) {
                    endWrite()
                    _draft.value = null
                    _events.send(QuickReplyResult2.DraftSaved)
                    return@launchSafe
                }
                // Null means the upload failed or the draft changed during it; uploadIfNeeded has
                // already released the lock.
                val ready = uploadIfNeeded(current) ?: return@launchSafe
                // Uses the returned draft's baseRevision, which may have been moved by rebasing or
                // by category writes.
                val result = repository.saveItem(ready.baseRevision, ready.toRequest())
                handleWrite(result) { snapshot -> saveDraftOnSnapshot(snapshot, ready) }
            }
        }
    }

    fun deleteDraftItem() {
        val current = _draft.value ?: return
        // A draft with no original item, meaning a new one, has nothing to delete.
        val id = current.original?.id ?: return
        if (!beginWrite()) return
        lastDraftWrite = DraftWrite.DELETE
        launchSafe({ onWriteError(it) }) {
            val result = repository.deleteItem(current.baseRevision, id)
            handleWrite(result) { deleteDraftItemOnSnapshot(it) }
        }
    }

    // ── 驗證 ──

    /** 儲存前驗證：名稱與內容長度、非文字類型需有附件、新增時仍需有配額。 */
    fun validate(draft: QuickReplyEditDraft): DraftValidation {
        val snapshot = _state.value.snapshot
        val textMax = snapshot?.textMaxLength ?: TEXT_MAX_LENGTH
        // The draft name is checked with resolveOrEmpty against the fixed limit, while the content
        // limit comes from the snapshot when one is loaded.
        val nameInput = textRules.resolveOrEmpty(draft.name, NAME_MAX_LENGTH)
        val contentInput = if (draft.type == QuickReplyType.TEXT) {
            textRules.resolveText(draft.text, textMax)
        } else {
            InputCheckResult.Ok
        }
        // Text drafts always pass the attachment check; other types need some attachment, whether
        // local or uploaded.
        val hasAttachment = draft.type == QuickReplyType.TEXT || draft.attachmentState != null
        // Existing items need no quota. A new item needs snapshot.canAdd to be true, so it cannot
        // be saved while no snapshot is loaded.
        val canAdd = !draft.isNew || (snapshot?.canAdd == true)
        return DraftValidation(
            name = nameInput,
            text = contentInput,
            hasAttachment = hasAttachment,
            canSave = nameInput == InputCheckResult.Ok &&
                    contentInput == InputCheckResult.Ok &&
                    hasAttachment &&
                    canAdd,
        )
    }

    fun retryLastWrite() {
        // Repeats whichever draft write ran last, using the draft as it is now, not as it was at
        // that time.
        if (lastDraftWrite == DraftWrite.DELETE) deleteDraftItem() else saveDraft()
    }
}
