/*
 * Sends one friend request for a user and reports progress and outcome through the view model's
 * state flows. invoke sets the apply state to Loading and lets prepare build the request source
 * and check group card permission. It then calls addFriend on the IO dispatcher and marks the user
 * as a friend. Any refusal or failure ends in an ErrorResult. The runner shares
 * permissionRevision, permissionTarget and permissionJob with the view model and its collectors,
 * and uses the revision to drop stale permission reads.
 */
package com.meldatra.ui.user

import com.meldatra.core.entity.kotlin.BaseResponseData
import com.meldatra.core.entity.kotlin.FriendRequestSource
import com.meldatra.core.utils.CacheUtils
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.error.ErrorConverter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import timber.log.Timber

private class ApplyFriendRunner(
    private val userId: Long,
    private val remark: String,
    private val groupId: Long,
    private val viewModel: OtherUserInfoViewModel,
    private val entryId: String,
    private val entryTag: String,
) {

    suspend operator fun invoke() {
        Timber.d("applyFriend called - userId: $userId, remark: '$remark', groupID: $groupId")
        viewModel._applyFriendState.value = DataResult.Loading
        try {
            try {
                // A null source means prepare has already published an ErrorResult, so nothing is
                // marked as a friend. The finally block still clears applyingFriend.
                val source = prepare() ?: return
                withContext(viewModel.ioDispatcher) {
                    viewModel.friendRepository.addFriend(userId, remark, source.sourceGroupID, source.virtualId)
                }
                viewModel._applyFriendState.value = DataResult.SuccessResult(BaseResponseData())
                viewModel._isFriend.value = true
                viewModel.friendRepository.getFriendList(CacheUtils.getUID(), true)
                viewModel._combinedUserInfo.update { it?.copy(isFriend = true) }
            } catch (e: Exception) {
                reportFailure(e)
            }
        } finally {
            // This runs on every exit, including early returns and rethrown cancellation.
            viewModel.applyingFriend.set(false)
        }
    }

    /**
     * Returns the source only when every check passes. On each refusal it sets an ErrorResult and
     * returns null. An IllegalArgumentException from fromEntry maps to code 20741.
     */
    private suspend fun prepare(): FriendRequestSource? {
        val source = try {
            FriendRequestSource.fromEntry(entryId, entryTag, groupId)
        } catch (_: IllegalArgumentException) {
            viewModel._applyFriendState.value = DataResult.ErrorResult(
                message = "",
                errCode = 20741,
                source = ErrSource.OPENIM_SDK,
            )
            return null
        }
        if (!FriendRequestSource.isGroupCard(entryId)) return source

        // A group card request needs a loaded permission for the same group and user.
        val current = viewModel._groupCardPermission.value
        // Refuses when the group was left, the tracked target is another group or user, or no
        // permission has loaded yet. The code is 20728 when the view model reports the permission
        // denied, and 20727 otherwise.
        if (viewModel.groupCardExited ||
            viewModel.permissionTarget != (groupId to userId) ||
            current is DataResult.Loading ||
            current is DataResult.Idle
        ) {
            val code = if (viewModel.isGroupCardPermissionDenied(groupId, userId)) {
                20728
            } else {
                20727
            }
            viewModel._applyFriendState.value = DataResult.ErrorResult(
                message = "",
                errCode = code,
                source = ErrSource.OPENIM_SDK,
            )
            return null
        }

        val expected = groupId to userId
        // Bumping the revision and cancelling permissionJob make any earlier read stale, so only
        // this read can publish its result.
        val revision = ++viewModel.permissionRevision
        viewModel.permissionJob?.cancel()
        viewModel._groupCardPermission.value = DataResult.Loading
        val result = viewModel.readGroupCardPermission(expected)
        // The result is dropped if another read started or the group was left meanwhile.
        if (revision != viewModel.permissionRevision ||
            expected != viewModel.permissionTarget ||
            viewModel.groupCardExited
        ) {
            viewModel._applyFriendState.value = DataResult.ErrorResult(
                message = "",
                errCode = 20727,
                source = ErrSource.OPENIM_SDK,
            )
            return null
        }
        viewModel._groupCardPermission.value = result
        // An error from the read is passed through to the apply state unchanged.
        if (result is DataResult.ErrorResult) {
            viewModel._applyFriendState.value = DataResult.ErrorResult(
                message = result.message,
                errCode = result.errCode,
                source = result.source,
            )
            return null
        }
        // A successful read must still allow adding this user. If it does not, the code is 20728.
        if (!viewModel.canAddGroupCard(groupId, userId)) {
            viewModel._applyFriendState.value = DataResult.ErrorResult(
                message = "",
                errCode = 20728,
                source = ErrSource.OPENIM_SDK,
            )
            return null
        }
        return source
    }

    private fun reportFailure(e: Exception) {
        // Rethrowing lets coroutine cancellation keep propagating instead of showing up as an
        // error.
        if (e is CancellationException) throw e
        Timber.d(e, "Apply friend failed")
        val appError = ErrorConverter.toAppErrorFromSource(e, ErrSource.OPENIM_SDK)
        // A 20728 for the group card target currently tracked also stores that code as the
        // permission. The revision is bumped and permissionJob cancelled first, so no pending read
        // can overwrite it.
        if (FriendRequestSource.isGroupCard(entryId) &&
            appError.errCode == 20728 &&
            viewModel.permissionTarget == (groupId to userId)
        ) {
            viewModel.permissionRevision++
            viewModel.permissionJob?.cancel()
            viewModel._groupCardPermission.value = DataResult.ErrorResult(
                message = "",
                errCode = 20728,
                source = appError.source,
            )
        }
        // An empty converted message falls back to a fixed text.
        val message = appError.errMsg.ifEmpty { "添加好友失敗" }
        viewModel._applyFriendState.value = DataResult.ErrorResult(
            message = message,
            errCode = appError.errCode,
            source = appError.source,
        )
    }
}
