/*
 * Returns a fragment's arguments Bundle when called, and throws IllegalStateException if the
 * fragment has no arguments.
 */
package com.meldatra.ui.chat.groupDetail

import android.os.Bundle
import androidx.fragment.app.Fragment

private class FragmentArgumentsProvider(private val fragment: Fragment) : () -> Bundle {
    override fun invoke(): Bundle = fragment.arguments ?: throw IllegalStateException(
        "Fragment $fragment has null arguments"
    )
}
