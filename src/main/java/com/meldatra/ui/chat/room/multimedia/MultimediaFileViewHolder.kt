/*
 * Fills one media row according to the message content type. Pictures and videos load a thumbnail
 * through GlideUtil and show a type icon. Voice messages show a wave view, a seconds label and a
 * tinted microphone icon. Files and any other type show a file icon with a name. Every bind first
 * hides all optional views and clears the tint, then shows only the views for its type, and
 * finally points the click at the current message.
 */
package com.meldatra.ui.chat.room.multimedia

import android.graphics.PorterDuff
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.chat.util.isMigratedMessage
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.core.utils.GlideUtil
import com.meldatra.core.utils.ImagePlaceholder
import com.meldatra.sdk.ColorIds
import com.meldatra.sdk.DrawableResourceIds
import com.meldatra.sdk.databinding.ItemMultimediaFileBinding
import androidx.core.content.ContextCompat

class MultimediaFileViewHolder(
    private val binding: ItemMultimediaFileBinding,
    private val onItemClick: (ChatMessageEntity) -> Unit
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(message: ChatMessageEntity) {
        // Reset visibility
        binding.tvText.visibility = View.GONE
        binding.ivImage.visibility = View.GONE
        binding.ivPlay.visibility = View.GONE
        binding.ivFile.visibility = View.GONE
        binding.tvFile.visibility = View.GONE
        binding.ivFileType.visibility = View.GONE
        binding.viewMyWave.visibility = View.GONE
        binding.tvSeconds.visibility = View.GONE
        // Holders are reused across rows. Without this reset, a row that last showed a video would
        // keep its play icon, and the voice branch's tint would carry over onto a gallery or video
        // icon.
        binding.ivFileType.clearColorFilter()

        when (message.contentType) {
            // Picture
            102 -> {
                binding.ivImage.visibility = View.VISIBLE
                binding.ivFileType.visibility = View.VISIBLE
                binding.ivFileType.setImageResource(DrawableResourceIds.ic_gallery)
                
                // A missing picture element or source URL gives an empty URL, and migrated
                // messages skip the cache.
                val url = message.pictureElem?.sourceUrl ?: ""
                GlideUtil.loadImage(
                    context = binding.root.context,
                    url = url,
                    imageView = binding.ivImage,
                    skipCache = message.isMigratedMessage,
                    placeholderType = ImagePlaceholder.GENERAL
                )
            }

            // Video
            104 -> {
                binding.ivImage.visibility = View.VISIBLE
                binding.ivFileType.visibility = View.VISIBLE
                binding.ivPlay.visibility = View.VISIBLE
                binding.ivFileType.setImageResource(DrawableResourceIds.ic_video)

                // Uses the snapshot first. If the video element or snapshot is missing it falls
                // back to the video URL, and to an empty string when both are null.
                val thumbnailUrl = message.videoElem?.snapshotUrl ?: message.videoElem?.videoUrl ?: ""
                GlideUtil.loadImage(
                    context = binding.root.context,
                    url = thumbnailUrl,
                    imageView = binding.ivImage,
                    skipCache = message.isMigratedMessage,
                    placeholderType = ImagePlaceholder.GENERAL
                )
            }

            // Voice
            103 -> {
                binding.viewMyWave.visibility = View.VISIBLE
                binding.tvSeconds.visibility = View.VISIBLE
                binding.ivFileType.visibility = View.VISIBLE
                
                binding.ivFileType.setImageResource(DrawableResourceIds.ic_microphone_bold)
                // This is the only tint bind sets, which is why the reset above clears it.
                binding.ivFileType.setColorFilter(
                    ContextCompat.getColor(binding.root.context, ColorIds.color_metal_500),
                    PorterDuff.Mode.SRC_IN
                )
            }

            // File
            105 -> {
                binding.ivFile.visibility = View.VISIBLE
                binding.tvFile.visibility = View.VISIBLE
                // A null file element or file name shows the fixed unknown-file label.
                binding.tvFile.text = message.fileElem?.fileName ?: "未知檔案"
            }

            else -> {
                binding.ivFile.visibility = View.VISIBLE
                binding.tvFile.visibility = View.VISIBLE
                // Other content types show their display content, or the same unknown-file label
                // when that text is empty.
                binding.tvFile.text = message.displayContent.ifEmpty { "未知檔案" }
            }
        }

        // The listener is replaced on every bind, so a tap reports the message last bound to this
        // row, not one from an earlier position.
        binding.root.setOnClickListener {
            onItemClick(message)
        }
    }
}
