/*
 * Shows a sticker grid in a RecyclerView, led by an add tile, with an optional multi-select
 * indicator on each sticker. submitEmojis puts the add tile first and hands the list to
 * ListAdapter's differ. The differ's background executor runs each task inline, so the diff is
 * computed on the thread that submits. DiffCallback matches rows by emoji id. setSelection stores
 * the selection state and rebinds every row with a payload, so only the indicator is refreshed.
 * moveItem reorders a copy of the current list, and position 0 can never move.
 */
package com.meldatra.ui.my.chatsetting.sticker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.core.utils.GlideUtil
import com.meldatra.core.utils.ImagePlaceholder
import com.meldatra.openim.api.model.CustomEmojiInfo
import com.meldatra.sdk.R
import com.meldatra.sdk.databinding.ItemStickerBinding

/**
 * 贴纸列表适配器
 * 支持双视图类型：添加按钮 + 贴纸项
 * 支持多选模式
 */
class StickerAdapter(
    private val onStickerClick: (CustomEmojiInfo) -> Unit = {},
    private val onAddStickerClick: () -> Unit = {},
    private var selectedStickers: Set<String> = emptySet(),
    private var multiSelect: Boolean = false
) : ListAdapter<StickerItem, RecyclerView.ViewHolder>(
    AsyncDifferConfig.Builder(DiffCallback())
        .setBackgroundThreadExecutor { it.run() }
        .build()
) {

    // PAYLOAD_SELECTION is the marker that the payload overload of onBindViewHolder looks for to
    // do a selection-only rebind.
    companion object {
        private const val VIEW_TYPE_ADD_BUTTON = 0
        private const val VIEW_TYPE_STICKER = 1
        private const val PAYLOAD_SELECTION = "payload_selection"
    }

    // The sealed StickerItem has exactly two subclasses, so this when needs no else branch.
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is StickerItem.AddButton -> VIEW_TYPE_ADD_BUTTON
            is StickerItem.StickerData -> VIEW_TYPE_STICKER
        }
    }

    // Both view types inflate the same ItemStickerBinding layout; only the holder class decides
    // what goes into it.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemStickerBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

        return when (viewType) {
            VIEW_TYPE_ADD_BUTTON -> AddViewHolder(binding)
            VIEW_TYPE_STICKER -> StickerViewHolder(binding)
            else -> throw IllegalArgumentException("Unknown viewType: $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is AddViewHolder -> holder.bind()
            is StickerViewHolder -> {
                // If the row at this position is not sticker data, the safe cast fails and the
                // holder is left unbound.
                val item = getItem(position) as? StickerItem.StickerData ?: return
                holder.bind(item.emoji)
            }
        }
    }

    // Payloads may be merged, so contains is used rather than an equality check. Only a sticker
    // holder with the selection payload skips the image reload and listener reset. Every other
    // case, including the add tile, falls through to super, which runs the full bind.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.contains(PAYLOAD_SELECTION) && holder is StickerViewHolder) {
            val item = getItem(position) as? StickerItem.StickerData ?: return
            holder.updateSelection(item.emoji)
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * 添加按钮 ViewHolder
     */
    inner class AddViewHolder(
        private val binding: ItemStickerBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * The add tile shows a fixed drawable, never shows the selection indicator, and calls
         * onAddStickerClick when clicked.
         */
        fun bind() {
            binding.ivSticker.setImageResource(R.drawable.ic_add_dotted_frame)
            binding.ivSticker.scaleType = ImageView.ScaleType.CENTER_INSIDE
            binding.ivSelected.visibility = View.GONE

            binding.root.setOnClickListener {
                onAddStickerClick()
            }
        }
    }

    /**
     * 贴纸项 ViewHolder
     */
    inner class StickerViewHolder(
        private val binding: ItemStickerBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(emoji: CustomEmojiInfo) {
            // 加载贴纸图片
            GlideUtil.loadImage(
                binding.ivSticker.context,
                emoji.fileUrl,
                binding.ivSticker,
                false,
                placeholderType = ImagePlaceholder.GENERAL
            )
            binding.ivSticker.scaleType = ImageView.ScaleType.CENTER_CROP

            // 设置选中状态
            updateSelection(emoji)

            // The listener is replaced on every bind, so a recycled holder reports the sticker it
            // currently shows.
            binding.root.setOnClickListener {
                onStickerClick(emoji)
            }
        }

        /**
         * Reads the adapter's current multiSelect and selectedStickers. For example, with
         * selection {"a"} in multi-select mode, sticker "a" is visible and selected, while "b" is
         * visible and unselected. With multi-select off, the indicator is hidden whatever the set
         * holds.
         */
        fun updateSelection(emoji: CustomEmojiInfo) {
            if (multiSelect) {
                binding.ivSelected.visibility = View.VISIBLE
                binding.ivSelected.isSelected = selectedStickers.contains(emoji.id)
            } else {
                binding.ivSelected.visibility = View.GONE
            }
        }
    }

    /**
     * 设置选中状态（多选模式）
     */
    fun setSelection(selected: Set<String>, multiSelect: Boolean) {
        this.selectedStickers = selected
        this.multiSelect = multiSelect
        // The range covers itemCount, so the add tile is notified too; it gets a full rebind
        // through the fallback path.
        notifyItemRangeChanged(0, itemCount, PAYLOAD_SELECTION)
    }

    /**
     * 获取所有贴纸的 ID 列表（不含添加按钮）
     */
    fun getSelectedStickerIds(): List<String> {
        // Returns the id of every sticker in current list order, whether or not it is in
        // selectedStickers. The type filter drops the add tile.
        return currentList.filterIsInstance<StickerItem.StickerData>().map { it.emoji.id }
    }

    /**
     * 将 item 从 fromPosition 移动到 toPosition
     */
    fun moveItem(fromPosition: Int, toPosition: Int): Boolean {
        // 不允许移动添加按钮
        if (fromPosition == 0 || toPosition == 0) return false

        val newList = currentList.toMutableList()
        // Adjacent swaps shift the item one step at a time. For example, from=1 and to=3 on
        // [Add,A,B,C] gives [Add,B,A,C], then [Add,B,C,A].
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                java.util.Collections.swap(newList, i, i + 1)
            }
        } else {
            // Moving toward the front, from=3 and to=1 on [Add,A,B,C] swaps (3,2) then (2,1),
            // giving [Add,C,A,B].
            for (i in fromPosition downTo toPosition + 1) {
                java.util.Collections.swap(newList, i, i - 1)
            }
        }
        // The ids are unchanged, so DiffCallback sees the same items and the differ reports a move
        // rather than a rebind.
        submitList(newList)
        return true
    }

    /**
     * 提交贴纸列表（自动添加"添加"按钮）
     */
    fun submitEmojis(emojis: List<CustomEmojiInfo>) {
        // The add tile is always at index 0, so sticker positions are offset by one; moveItem's
        // guard relies on this.
        val items = mutableListOf<StickerItem>().apply {
            add(StickerItem.AddButton)
            addAll(emojis.map { StickerItem.StickerData(it) })
        }
        submitList(items)
    }

    // Identity comes from emoji.id; contents use CustomEmojiInfo's == comparison. A changed
    // sticker with the same id is therefore rebound in place.
    class DiffCallback : DiffUtil.ItemCallback<StickerItem>() {
        override fun areItemsTheSame(oldItem: StickerItem, newItem: StickerItem): Boolean {
            return when {
                oldItem is StickerItem.AddButton && newItem is StickerItem.AddButton -> true
                oldItem is StickerItem.StickerData && newItem is StickerItem.StickerData ->
                    oldItem.emoji.id == newItem.emoji.id
                else -> false
            }
        }

        override fun areContentsTheSame(oldItem: StickerItem, newItem: StickerItem): Boolean {
            return when {
                oldItem is StickerItem.AddButton && newItem is StickerItem.AddButton -> true
                oldItem is StickerItem.StickerData && newItem is StickerItem.StickerData ->
                    oldItem.emoji == newItem.emoji
                else -> false
            }
        }
    }
}
