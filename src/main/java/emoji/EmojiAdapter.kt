/*
 * Lists plain emoji characters as text cells and passes the tapped EmojiItem to onClick.
 * ListAdapter diffs each submitted list with the callback below, and every bind writes the
 * character into tvChar.
 */
package emoji

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.core.entity.kotlin.EmojiItem
import com.meldatra.sdk.databinding.ItemNewEmojiBinding

/** 适配器 */
class EmojiAdapter(
    private val onClick: (EmojiItem) -> Unit
) : ListAdapter<EmojiItem, EmojiAdapter.EmojiViewHolder>(diffCallback) {

    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<EmojiItem>() {
            // The emoji character itself is the identity, so two items with the same char are
            // treated as one position when diffing.
            override fun areItemsTheSame(oldItem: EmojiItem, newItem: EmojiItem) =
                oldItem.char == newItem.char

            override fun areContentsTheSame(oldItem: EmojiItem, newItem: EmojiItem) =
                oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmojiViewHolder {
        val binding = ItemNewEmojiBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return EmojiViewHolder(binding)
    }

    override fun onBindViewHolder(holder: EmojiViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class EmojiViewHolder(private val binding: ItemNewEmojiBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * This holds the item from the latest bind and is null until bind first runs.
         */
        private var currentItem: EmojiItem? = null

        init {
            binding.root.setOnClickListener {
                currentItem?.let { onClick(it) }
            }
        }

        fun bind(item: EmojiItem) {
            currentItem = item
            binding.tvChar.text = item.char
            // This handler captures the bound item directly and replaces the one set in init.
            binding.root.setOnClickListener {
                onClick(item)
            }
        }
    }
}
