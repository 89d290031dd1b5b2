package com.meldatra.core.entity.kotlin

/**
 * 开关状态
 *
 * @property code 状态码
 */
enum class SwitchState(val code: Int) {
    /** 关闭状态 */
    OFF(0),
    /** 开启状态 */
    ON(1);

    companion object {
        /** 根据状态码返回对应SwitchState，找不到时返回OFF */
        fun fromInt(value: Int): SwitchState {
            // Any unknown code, e.g. 2 or -1, maps to OFF, so only code 1 turns the switch on.
            return values().firstOrNull { it.code == value } ?: OFF
        }
    }
}
