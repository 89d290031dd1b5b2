/*
 * Joins a group through the repository as an invitation-sourced join with an empty reason, then
 * publishes success or a mapped error into the view model's add-group status. The isNeedApply and
 * inviteUserId values reach only the debug log.
 */
package com.meldatra.ui.chat.room

import com.meldatra.ui.base.DataResult
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.error.toAppErrorFromSource
import io.openim.android.sdk.enums.JoinSource
import java.util.concurrent.CancellationException
import timber.log.Timber

class AddGroupAction(private val groupId: Long, private val isNeedApply: Boolean, private val inviteUserId: Long, private val model: BaseChatViewModel) {
    suspend fun run() {
        try {
            Timber.d("addGroup: groupId=$groupId, isNeedApply=$isNeedApply (param ignored), inviteUserId=$inviteUserId (param ignored)")
            model.groupListRepository.joinGroup(
                groupID = groupId.toString(),
                reason = "",
                joinSource = JoinSource.Invitation.value
            )
            // Success
            model._addGroupStatus.value = DataResult.SuccessResult(Unit)
        } catch (e: Exception) {
            // Cancellation is rethrown so a cancelled coroutine stops here instead of posting an
            // error result.
            if (e is CancellationException) throw e
            Timber.e(e, "addGroup failed")
            // SDK failures are turned into the app error shape, and its message, code and source
            // fill the ErrorResult.
            val uiError = e.toAppErrorFromSource(ErrSource.OPENIM_SDK)
            model._addGroupStatus.value = DataResult.ErrorResult(
                message = uiError.errMsg,
                errCode = uiError.errCode,
                source = uiError.source
            )
        }
    }
}
