/*
 * Describes one tab of a chat's media and file browser as a FileType filter paired with a title
 * string resource; the companion builds the four standard tabs. Being Parcelable, a tab can be
 * passed in a Bundle.
 */
package com.meldatra.core.entity.kotlin

import android.os.Parcelable
import com.meldatra.sdk.R
import kotlinx.parcelize.Parcelize

/**
 * A tab of a chat's media/file browser: which message kinds it lists and its title.
 */
@Parcelize
data class MultimediaFileCategory(
    val fileType: FileType,
    val nameResId: Int,
) : Parcelable {

    enum class FileType {
        ALL,
        IMAGE,
        VIDEO,
        DOCUMENT,
    }

    companion object {
        val ALL = MultimediaFileCategory(FileType.ALL, R.string.all)

        /**
         * Holds the same ALL instance, so an equality check against ALL matches the first entry.
         */
        val DEFAULT_CATEGORIES: List<MultimediaFileCategory> = listOf(
            ALL,
            MultimediaFileCategory(FileType.IMAGE, R.string.image),
            MultimediaFileCategory(FileType.VIDEO, R.string.video),
            MultimediaFileCategory(FileType.DOCUMENT, R.string.file),
        )
    }
}
