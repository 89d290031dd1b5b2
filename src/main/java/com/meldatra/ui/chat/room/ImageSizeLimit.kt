/*
 * Looks up the image byte limit from the admin flag and the peer user type currently held by the
 * view model.
 */
package com.meldatra.ui.chat.room

import com.meldatra.core.utils.FileUtils
import com.meldatra.core.utils.FileUtilsKt

internal suspend fun imageSizeLimit(fragment: BaseChatFragment): Int = FileUtilsKt.getFileSizeLimitBytes(
    type = FileUtils.FILE_TYPE.IMAGE,
    isHasAdmin = fragment.isHasAdmin,
    peerUserType = fragment.viewModel.peerUserType.value
)
