/*
 * Shows custom emoji images in a RecyclerView grid and reports taps through the onClick lambda.
 * Lists arrive through ListAdapter, which uses the diff callback below to compare entries so only
 * changed cells rebind. Each bind loads the emoji's fileUrl with GlideUtil and attaches a click
 * handler for that entry.
 */
package emoji

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.core.utils.GlideUtil
import com.meldatra.core.utils.ImagePlaceholder
import com.meldatra.openim.api.model.CustomEmojiInfo
import com.meldatra.sdk.databinding.ItemCustomEmojiPanelBinding

/**
 * 自定义表情适配器
 */
class CustomEmojiAdapter(
    private val onClick: (CustomEmojiInfo) -> Unit
) : ListAdapter<CustomEmojiInfo, CustomEmojiAdapter.CustomEmojiViewHolder>(diffCallback) {

    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<CustomEmojiInfo>() {
            // Entries with the same id count as one item, so a new fileUrl under an unchanged id
            // is updated in place rather than removed and inserted.
            override fun areItemsTheSame(oldItem: CustomEmojiInfo, newItem: CustomEmojiInfo) =
                oldItem.id == newItem.id

            // This uses equals on CustomEmojiInfo, and the cell is rebound whenever it returns
            // false.
            override fun areContentsTheSame(oldItem: CustomEmojiInfo, newItem: CustomEmojiInfo) =
                oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomEmojiViewHolder {
        val binding = ItemCustomEmojiPanelBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return CustomEmojiViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CustomEmojiViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class CustomEmojiViewHolder(private val binding: ItemCustomEmojiPanelBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(emoji: CustomEmojiInfo) {
            GlideUtil.loadImage(
                context = binding.ivPanelEmoji.context,
                url = emoji.fileUrl,
                imageView = binding.ivPanelEmoji,
                placeholderType = ImagePlaceholder.GENERAL
            )
            // 使用 CenterCrop 让每个表情填满格子
            binding.ivPanelEmoji.scaleType = ImageView.ScaleType.CENTER_CROP
            // The listener is replaced on every bind, so a recycled holder reports the emoji it
            // currently shows.
            binding.root.setOnClickListener {
                onClick(emoji)
            }
        }
    }
}
