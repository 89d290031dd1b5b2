package com.meldatra.ui.user

import android.os.Bundle
import androidx.fragment.app.Fragment
import functions.Clock

internal class FragmentArgumentsProvider(
    private val fragment: Fragment,
) : Clock {
    /**
     * Fails fast when no arguments were set, rather than returning null.
     */
    override fun invoke(): Bundle = fragment.arguments ?: throw IllegalStateException(
        "Fragment $fragment has null arguments"
    )
}
