package functionbar

import com.meldatra.ui.chat.room.input.functionBar.ButtonType

/**
 * 功能按钮数据类
 */
data class FunctionButton(
    val id: Int,
    val iconRes: Int,
    val textRes: Int,
    val type: ButtonType
)
