package com.meldatra.ui.utils

import android.net.Uri

data class CropResult(
    val outputUri: Uri?,
    val error: Throwable?
) {
    /**
     * Logs show the label UCropResult, not CropResult.
     */
    override fun toString(): String = "UCropResult(outputUri=$outputUri, error=$error)"
}
