package com.meldatra.ui.share

import android.net.Uri
import androidx.lifecycle.ViewModel

/**
 * As a ViewModel, instances survive activity recreation such as rotation.
 */
class UnifiedShareViewModel : ViewModel() {

    // A shared URI together with its MIME type (if known) and its size in bytes.
    data class UriWithMimeType(
        val uri: Uri,
        val mimeType: String?,
        val sizeBytes: Long,
    )
}
