/*
 * Promotes the first given user id to role level 60 in the view model's group through
 * groupListRepository. It then emits a success or error result on _apiResponse.
 */
package com.meldatra.ui.memberSelection

import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.error.toAppErrorFromSource
import java.util.concurrent.CancellationException
import timber.log.Timber

/**
 * 設置管理員：將第一個選中的用戶設為群管理員，並發布操作結果。
 */
class SetAsAdminAction(
    private val userIds: List<Long>,
    private val model: MemberSelectionViewModel
) {
    suspend operator fun invoke() {
        try {
            // Only the first id is used, and any further ids are ignored. An empty list emits a
            // "please select" error without calling the repository.
            val userId = userIds.firstOrNull()
            if (userId == null) {
                model._apiResponse.emit(
                    MemberSelectionOpResult.Error(message = "請選擇用戶")
                )
                return
            }

            // 60 為管理員角色等級
            model.groupListRepository.setGroupMemberRole(
                groupId = model.groupId,
                userID = userId.toString(),
                roleLevel = 60
            )

            model._apiResponse.emit(
                MemberSelectionOpResult.Success()
            )
        } catch (e: Throwable) {
            // Cancellation is rethrown so the coroutine stops instead of reporting a failed
            // operation.
            if (e is CancellationException) {
                throw e
            }
            Timber.e(e, "Failed to set user as admin")
            // Other failures are logged and mapped with the OpenIM SDK source. An empty message
            // falls back to a fixed text.
            val appError = e.toAppErrorFromSource(ErrSource.OPENIM_SDK)
            model._apiResponse.emit(
                MemberSelectionOpResult.Error(
                    message = appError.errMsg.ifEmpty { "設置管理員失敗" },
                    errCode = appError.errCode,
                    source = appError.source
                )
            )
        }
    }
}
