/*
 * Shows a grid of selected report image URLs, optionally followed by one trailing "add" tile, and
 * reports taps back to the caller through two callbacks. Positions below the URL count are images;
 * the position after them, if present, is the add tile. A remove tap only passes a position to the
 * caller, and the adapter changes its data only when the caller calls updateItems, which diffs
 * snapshots of the old and new state.
 */
package com.meldatra.ui.chat.report

import androidx.core.view.ViewCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.core.utils.GlideUtil
import com.meldatra.core.utils.ImagePlaceholder
import com.meldatra.sdk.Layout2
import com.meldatra.sdk.ResourceIds

/**
 * 举报图片选择 Adapter
 * - 显示已选中的图片，每张图 Item 有移除按钮，点击触发 [onRemoveClick]；
 * - 可选的最后一个 Item 为「添加图」按钮，点击触发 [onAddClick]。
 */
class ReportImageAdapter(
    private val onAddClick: () -> Unit,
    private val onRemoveClick: (position: Int) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<String> = emptyList()
    private var showAddButton: Boolean = true

    /**
     * Used only to build snapshot lists for DiffUtil; binding reads the raw URL list directly.
     */
    sealed class ReportItem {
        data class Image(val url: String) : ReportItem()
        data object Add : ReportItem()
    }

    fun updateItems(urls: List<String>, showAdd: Boolean) {
        // The old snapshot must be built before the fields are overwritten, because the diff needs
        // both lists.
        val oldItems = buildItems(items, showAddButton)
        val newItems = buildItems(urls, showAdd)

        // Fields are updated before dispatching so that getItemCount and binding already see the
        // new state when RecyclerView applies the updates.
        items = urls
        showAddButton = showAdd

        val diff = DiffUtil.calculateDiff(ItemDiffCallback(oldItems, newItems))
        diff.dispatchUpdatesTo(this)
    }

    private fun buildItems(images: List<String>, showAdd: Boolean): List<ReportItem> {
        val list: MutableList<ReportItem> = images.map { ReportItem.Image(it) }.toMutableList()
        if (showAdd) {
            list += ReportItem.Add
        }
        return list
    }

    /**
     * Example: three URLs with the add tile shown give four rows, and position 3 is the add tile.
     */
    override fun getItemCount(): Int = items.size + if (showAddButton) 1 else 0

    /**
     * Assumes the add tile, when shown, is always last.
     */
    override fun getItemViewType(position: Int): Int =
        if (position < items.size) TYPE_IMAGE else TYPE_ADD

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_IMAGE) {
            ImageViewHolder(inflater.inflate(Layout2.item_report_image, parent, false))
        } else {
            AddViewHolder(inflater.inflate(Layout2.item_report_image_add, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ImageViewHolder -> holder.bind(items[position])
            is AddViewHolder -> holder.bind()
        }
    }

    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivThumb: AppCompatImageView =
            ViewCompat.requireViewById(itemView, ResourceIds.iv_thumbnail)
        private val ivRemove: AppCompatImageView =
            ViewCompat.requireViewById(itemView, ResourceIds.iv_remove)

        fun bind(url: String) {
            GlideUtil.loadImage(
                context = itemView.context,
                url = url,
                imageView = ivThumb,
                transformCenter = true,
                placeholderType = ImagePlaceholder.GENERAL
            )
            ivRemove.setOnClickListener {
                // Read at click time rather than at bind time, so the position stays correct after
                // earlier rows are inserted or removed.
                val pos = bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION) onRemoveClick(pos)
            }
        }
    }

    inner class AddViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind() {
            itemView.setOnClickListener { onAddClick() }
        }
    }

    class ItemDiffCallback(
        private val oldItems: List<ReportItem>,
        private val newItems: List<ReportItem>,
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int = oldItems.size
        override fun getNewListSize(): Int = newItems.size
        /**
         * Equality here is data class equality, so two images match only when their URLs are
         * equal, and Add always matches Add.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldItems[oldItemPosition] == newItems[newItemPosition]
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldItems[oldItemPosition] == newItems[newItemPosition]
    }

    companion object {
        private const val TYPE_IMAGE = 0
        private const val TYPE_ADD = 1
    }
}
