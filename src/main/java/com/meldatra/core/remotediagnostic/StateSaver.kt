/*
 * Editor action staging the given state string under remote_diagnostic_state; the caller must
 * still apply or commit the editor.
 */
package com.meldatra.core.remotediagnostic

import android.content.SharedPreferences

internal class StateSaver(private val state: String) : (SharedPreferences.Editor) -> Unit {
    override fun invoke(editor: SharedPreferences.Editor) {
        editor.putString("remote_diagnostic_state", state)
    }
}
