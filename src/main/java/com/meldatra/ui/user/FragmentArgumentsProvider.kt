/*
 * Returns the fragment's arguments Bundle when invoked, and throws IllegalStateException when the
 * fragment has no arguments set.
 */
package com.meldatra.ui.user

import android.os.Bundle
import androidx.fragment.app.Fragment

internal class FragmentArgumentsProvider(
    private val fragment: Fragment,
) : () -> Bundle {
    override fun invoke(): Bundle = fragment.arguments ?: throw IllegalStateException(
        "Fragment $fragment has null arguments"
    )
}
