package com.meldatra.core.entity.kotlin

import android.os.Parcelable
import androidx.annotation.StringRes
import com.meldatra.sdk.StringResources
import kotlinx.parcelize.Parcelize

/**
 * One tab of the chat media gallery (MultimediaFileFragment): its title and the kind of message
 * it lists; passed as the "category" navigation argument.
 */
@Parcelize
data class MultimediaFileCategory(
    @StringRes val nameResId: Int,
    val fileType: FileType,
) : Parcelable {
    enum class FileType { ALL, IMAGE, VIDEO, DOCUMENT }

    companion object {
        val ALL = MultimediaFileCategory(StringResources.all, FileType.ALL)

        /** Tabs in their order on screen. */
        val DEFAULT_CATEGORIES = listOf(
            ALL,
            MultimediaFileCategory(StringResources.picture, FileType.IMAGE),
            MultimediaFileCategory(StringResources.multimedia_category_videos, FileType.VIDEO),
            MultimediaFileCategory(StringResources.file, FileType.DOCUMENT),
        )
    }
}
