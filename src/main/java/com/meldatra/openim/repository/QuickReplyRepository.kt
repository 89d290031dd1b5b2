/*
 * Wraps the chat server's quick reply calls so each one returns a classified result and feeds a
 * shared availability flag. Each public operation builds its request and hands it to execute.
 * execute takes the first response, maps its errCode to a result and, under a lock, compares
 * generations so that results finishing after clear() come back as Stale. Availability combines
 * the business account lifecycle with a server-denial flag. Unavailable responses set that flag,
 * Success responses clear it, and any lifecycle change or clear() resets it.
 */
package com.meldatra.openim.repository

import com.meldatra.core.repository.contract.IBusinessAccountRepository
import com.meldatra.core.repository.contract.IQuickReplyRepository
import com.meldatra.core.repository.contract.QuickReplyItemDraft
import com.meldatra.core.repository.contract.QuickReplyResult
import com.meldatra.core.repository.contract.QuickReplyType
import com.meldatra.core.repository.contract.quickRepliesAllowed
import com.meldatra.openim.api.model.ChatServerDataResponse
import com.meldatra.openim.api.model.QuickReplyAttachmentRequest
import com.meldatra.openim.api.model.QuickReplyIdRequest
import com.meldatra.openim.api.model.QuickReplyListData
import com.meldatra.openim.api.model.QuickReplyReorderRequest
import com.meldatra.openim.api.model.SaveQuickReplyCategoryRequest
import com.meldatra.openim.api.model.SaveQuickReplyRequest
import com.meldatra.openim.mapper.QuickReplyMapper
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.base.UiError
import com.meldatra.ui.error.ErrorConverter
import com.meldatra.ui.error.QuickReplyErrors

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * The Android adapter for business quick replies.
 *
 * Every method returns a classified [QuickReplyResult] instead of throwing; transport failures become
 * [QuickReplyResult.Failed] so only cancellation may escape to the caller's scope.
 */
class QuickReplyRepository(
    private val chatServer: ChatServerRepository,
    private val businessAccount: IBusinessAccountRepository,
    scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default),
) : IQuickReplyRepository {

    /**
     * Latest business-server availability signal. `true` = the server answered that quick replies are
     * unavailable for the current authority. The lifecycle state gates eligibility; this flag only
     * records a server denial signal.
     */
    internal val serverDenied = MutableStateFlow(false)

    /**
     * Starts from the current lifecycle alone, since no denial is known at construction. Eagerly
     * sharing keeps the value current even with no collectors.
     */
    override val available: StateFlow<Boolean> =
        combine(businessAccount.lifecycleState, serverDenied) { state, denied ->
            quickRepliesAllowed(state) && !denied
        }.stateIn(scope, SharingStarted.Eagerly, quickRepliesAllowed(businessAccount.lifecycleState.value))

    // Classified results for requests still in flight are discarded when the generation changes.
    private val lock = Any()

    /**
     * Changed only by clear(). execute reads it before the request and compares it afterwards.
     * Example: a save starts at 0, clear() runs mid-flight and sets 1, so the save returns Stale
     * and touches no state.
     */
    private var generation = 0L

    init {
        // drop(1) skips the value the StateFlow replays on subscription, so only later lifecycle
        // transitions clear the denial flag.
        scope.launch {
            // A lifecycle change earns a fresh probe: clear the previous denial signal.
            businessAccount.lifecycleState
                .drop(1)
                .collect { serverDenied.value = false }
        }
    }

    override suspend fun load(): QuickReplyResult = execute("list") { chatServer.quickReplyList() }

    /**
     * Text and attachment are exclusive. A TEXT draft sends its text and a null attachment. Any
     * other type sends empty text and its attachment, if present, converted to the request shape.
     */
    override suspend fun saveItem(expectedRevision: Long, draft: QuickReplyItemDraft): QuickReplyResult {
        val isText = draft.type == QuickReplyType.TEXT
        val request = SaveQuickReplyRequest(
            expectedRevision = expectedRevision,
            id = draft.id,
            name = draft.name,
            categoryId = draft.categoryId,
            type = draft.type.wire,
            text = if (isText) draft.text else "",
            attachment = (if (!isText) draft.attachment else null)
                ?.let { QuickReplyAttachmentRequest(it.fileUrl, it.fileName, it.width, it.height) },
        )
        // The returned list comes back through the shared classification path like every other
        // mutation here.
        return execute("save") { chatServer.quickReplySave(request) }
    }

    /**
     * Every mutation carries the caller's expected revision. A mismatch comes back as errCode
     * ERR_CONFLICT and so as Conflict.
     */
    override suspend fun deleteItem(expectedRevision: Long, id: String): QuickReplyResult =
        execute("delete") { chatServer.quickReplyDelete(QuickReplyIdRequest(expectedRevision, id)) }

    override suspend fun reorderItems(expectedRevision: Long, orderedIds: List<String>): QuickReplyResult =
        execute("reorder") {
            chatServer.quickReplyReorder(QuickReplyReorderRequest(expectedRevision, orderedIds))
        }

    override suspend fun saveCategory(expectedRevision: Long, id: String?, name: String): QuickReplyResult =
        execute("category/save") {
            chatServer.quickReplyCategorySave(SaveQuickReplyCategoryRequest(expectedRevision, id, name))
        }

    override suspend fun deleteCategory(expectedRevision: Long, id: String): QuickReplyResult =
        execute("category/delete") {
            chatServer.quickReplyCategoryDelete(QuickReplyIdRequest(expectedRevision, id))
        }

    /**
     * Reorders send the complete id order; the server's reply is classified the same way as any
     * other list response.
     */
    override suspend fun reorderCategories(expectedRevision: Long, orderedIds: List<String>): QuickReplyResult =
        execute("category/reorder") {
            chatServer.quickReplyCategoryReorder(QuickReplyReorderRequest(expectedRevision, orderedIds))
        }

    /**
     * Only the lifecycle is checked, not serverDenied. A previous denial therefore does not block
     * this reload, and a Success clears it.
     */
    override suspend fun refreshOnForeground() {
        if (!quickRepliesAllowed(businessAccount.lifecycleState.value)) return
        Timber.tag(TAG).d("foreground refresh -> %s", load().logLabel())
    }

    /**
     * Holding the lock makes the generation bump and the denial reset atomic against execute's
     * post-response check.
     */
    override fun clear() {
        synchronized(lock) {
            generation++
            serverDenied.value = false
        }
    }

    /**
     * Only cancellation escapes. Any other exception, including an empty flow that makes first()
     * throw, becomes Failed with the chat-portal source.
     */
    private suspend fun execute(op: String, request: () -> Flow<ChatServerDataResponse<QuickReplyListData>>): QuickReplyResult {
        val startGeneration = synchronized(lock) { generation }
        // The lifecycle is captured before the call so an Unavailable answer can be matched to the
        // authority it was asked under.
        val authority = businessAccount.lifecycleState.value
        val result = try {
            // Only the first emission is used; later emissions from the flow are ignored.
            request().first().classify()
        } catch (e: CancellationException) {
            // Cancellation must propagate so structured concurrency holds end to end.
            throw e
        } catch (e: Exception) {
            Timber.tag(TAG).w(e, "%s failed before a response", op)
            QuickReplyResult.Failed(ErrorConverter.toAppErrorFromSource(e, ErrSource.CHAT_PORTAL))
        }
        // The check and the flag update share the lock with clear(), so a clear cannot land
        // between them.
        synchronized(lock) {
            // Stale results skip both the flag update and the warning log below.
            if (startGeneration != generation) return QuickReplyResult.Stale
            // Example: the request starts under lifecycle A, the lifecycle moves to B, then
            // Unavailable arrives. serverDenied stays false because the denial answered A.
            when (result) {
                is QuickReplyResult.Success -> serverDenied.value = false
                // Only mark denied if the lifecycle state has not changed while the request was in flight.
                QuickReplyResult.Unavailable -> if (businessAccount.lifecycleState.value == authority) serverDenied.value = true
                else -> Unit
            }
        }
        // Successes are not logged here; refreshOnForeground logs its own outcome.
        if (result !is QuickReplyResult.Success) {
            Timber.tag(TAG).w("%s -> %s", op, result.logLabel())
        }
        return result
    }

    /**
     * Maps the server's errCode to an outcome; any code not listed becomes Failed with the
     * server's code and message.
     */
    private fun ChatServerDataResponse<QuickReplyListData>.classify(): QuickReplyResult = when (errCode) {
        // A zero errCode without usable data is treated as a failure with errCode -1 rather than
        // an empty success.
        0 -> data?.let { QuickReplyMapper.toSnapshot(it) }?.let { QuickReplyResult.Success(it) }
            ?: QuickReplyResult.Failed(UiError(errCode = -1, errMsg = INVALID_RESPONSE, source = ErrSource.CHAT_PORTAL))
        ERR_CONFLICT -> QuickReplyResult.Conflict
        ERR_LIMIT_REACHED -> QuickReplyResult.LimitReached
        // Both codes become Unavailable, which is what lets execute set serverDenied.
        ERR_LIFECYCLE_DISABLED, ERR_UNAVAILABLE -> QuickReplyResult.Unavailable
        // The invalid reason and the UI message key both come from errDlt; the message key also
        // uses the errCode.
        ERR_INVALID -> QuickReplyResult.Invalid(
            reason = QuickReplyMapper.invalidReason(errDlt),
            error = UiError(
                errCode = errCode,
                errMsg = errMsg,
                source = ErrSource.CHAT_PORTAL,
                reason = QuickReplyErrors.findMessageKey(errCode, errDlt),
            ),
        )
        else -> QuickReplyResult.Failed(
            UiError(errCode = errCode, errMsg = errMsg, source = ErrSource.CHAT_PORTAL),
        )
    }

    /** Auditable log label that never carries user-visible content (names, text, URLs). */
    private fun QuickReplyResult.logLabel(): String = when (this) {
        is QuickReplyResult.Success -> "Success(revision=${snapshot.revision}, count=${snapshot.count})"
        is QuickReplyResult.Invalid -> "Invalid(reason=${reason?.name})"
        is QuickReplyResult.Failed -> "Failed(errCode=${error.errCode})"
        // The object outcomes have no fields, so their labels are fixed names.
        QuickReplyResult.Conflict -> "Conflict"
        QuickReplyResult.LimitReached -> "LimitReached"
        QuickReplyResult.Unavailable -> "Unavailable"
        QuickReplyResult.Stale -> "Stale"
    }

    /**
     * The errCode constants are public, while the tag and the invalid-response message stay
     * private.
     */
    companion object {
        private const val TAG = "QuickReply"

        /** Message for a success response that carries no usable snapshot. */
        private const val INVALID_RESPONSE = "invalid quick reply list response"

        /** Server errCodes classified into [QuickReplyResult] outcomes. */
        const val ERR_INVALID = 100
        /**
         * The quick-reply-specific codes form the consecutive range 20900 to 20903.
         */
        const val ERR_CONFLICT = 20900
        const val ERR_LIMIT_REACHED = 20901
        const val ERR_LIFECYCLE_DISABLED = 20902
        const val ERR_UNAVAILABLE = 20903
    }
}
