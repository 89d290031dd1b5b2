/*
 * Collects the sizes of photos that were too large and a count of unreadable ones during an
 * import, then turns them into localized messages. There is at most one oversize line, giving the
 * size for a single photo or the count for several, plus one line for unreadable photos.
 */
package com.meldatra.ui.chat.room

import android.content.Context
import com.meldatra.sdk.StringResources

class ImportErrorCollector {
    private val photoSizes = mutableListOf<Long>()
    var unreadableCount = 0
        
    fun addPhotoSize(size: Long) { 
        photoSizes.add(size) 
    }

    fun buildErrorMessages(context: Context): List<String> {
        val messages = mutableListOf<String>()
        
        when {
            photoSizes.size == 1 -> {
                // Integer division truncates, so a 5,767,168-byte photo shows as 5 MB and anything
                // under 1 MB shows as 0.
                val sizeMb = photoSizes.first() / (1024 * 1024)
                messages += context.getString(StringResources.file_size_limit_exceeded_image, sizeMb)
            }
            photoSizes.size > 1 -> {
                messages += context.getString(StringResources.album_photos_too_large, photoSizes.size)
            }
        }
        
        if (unreadableCount > 0) {
            messages += context.getString(StringResources.album_photos_unreadable, unreadableCount)
        }
        
        return messages.toList()
    }
}
