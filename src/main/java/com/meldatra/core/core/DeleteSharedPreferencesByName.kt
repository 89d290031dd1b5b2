/*
 * Deletes a SharedPreferences file by name through the app Context.
 */
package com.meldatra.core.core

/**
 * 删除指定名称的 SharedPreferences 文件。
 */
internal object DeleteSharedPreferencesByName : (String) -> Unit {
    override fun invoke(name: String
    ) {
        VChatCore.getAppContext().deleteSharedPreferences(name)
    }
}
