/*
 * Mutes or unmutes one member of the room's group, writes the result to the ban status, and then
 * refreshes the group info.
 */
package com.meldatra.ui.chat.room

import com.meldatra.ui.base.DataResult
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.error.toAppErrorFromSource
import java.util.concurrent.CancellationException
import timber.log.Timber

class BanGroupUserAction(private val muted: Boolean, private val model: BaseChatViewModel, private val userId: Long) {
    suspend fun run() {
        try {
            // Muting lasts 60*60*24*365*10 = 315,360,000 seconds, while 0 seconds lifts the mute;
            // the trailing 10L makes the product a Long.
            val mutedSeconds = if (muted) 60 * 60 * 24 * 365 * 10L else 0L // 禁言10年
            model.groupListRepository.muteGroupMember(model.roomGroupId, userId.toString(), mutedSeconds)
            model._banStatus.value = DataResult.SuccessResult(Unit)
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Timber.e(e, "banGroupUser failed")
            val uiError = e.toAppErrorFromSource(ErrSource.OPENIM_SDK)
            model._banStatus.value = DataResult.ErrorResult(
                message = uiError.errMsg,
                errCode = uiError.errCode,
                source = uiError.source
            )
        }
        // Runs after both success and failure, but not after cancellation, since that is rethrown.
        model.updateGroupInfo()
    }
}
