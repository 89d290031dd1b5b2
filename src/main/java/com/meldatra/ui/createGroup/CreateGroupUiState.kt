/*
 * Immutable screen state whose defaults mean idle with no error: errCode -1, ErrSource.UNKNOWN, no
 * message or key.
 */
package com.meldatra.ui.createGroup

import com.meldatra.ui.base.ErrSource

data class CreateGroupUiState(
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val errCode: Int = -1,
    val source: ErrSource = ErrSource.UNKNOWN,  // 错误来源
    val i18nKey: Int? = null  // 国际化字符串资源ID
)
