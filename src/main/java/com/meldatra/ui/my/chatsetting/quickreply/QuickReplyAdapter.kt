/*
 * Shows quick reply items as list rows, sending each row tap to onItemClick. ListAdapter uses
 * DIFF_CALLBACK to compare submitted lists. It matches rows by id, then by full equality, to
 * decide which rows to rebind. onBindViewHolder gets the title from resolveTitle. It also sets the
 * arrow from showArrow and shows a thumbnail only for IMAGE items whose attachment has a fileUrl.
 */
package com.meldatra.ui.my.chatsetting.quickreply

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.core.repository.contract.QuickReplyItem
import com.meldatra.core.repository.contract.QuickReplyType
import com.meldatra.core.utils.GlideUtil
import com.meldatra.core.utils.ImagePlaceholder
import com.meldatra.sdk.databinding.ItemQuickReplyBinding

/**
 * showArrow applies to every row alike, while onItemClick receives the item that was bound to the
 * tapped row.
 */
class QuickReplyAdapter(
    private val showArrow: Boolean,
    private val onItemClick: (QuickReplyItem) -> Unit
) : ListAdapter<QuickReplyItem, QuickReplyAdapter.QuickReplyViewHolder>(DIFF_CALLBACK) {

    class QuickReplyViewHolder(val binding: ItemQuickReplyBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuickReplyViewHolder {
        return QuickReplyViewHolder(
            ItemQuickReplyBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )
    }

    override fun onBindViewHolder(holder: QuickReplyViewHolder, position: Int) {
        val item = getItem(position)
        holder.binding.apply {
            val ctx = root.context

            tvQuickReplyTitle.text = item.resolveTitle(ctx)

            // Show disclosure arrow only when enabled for this adapter
            ivQuickReplyArrow.visibility = if (showArrow) View.VISIBLE else View.GONE

            // Show thumbnail for image type with attachment fileUrl
            val thumbUrl = if (item.type == QuickReplyType.IMAGE) item.attachment?.fileUrl else null
            // Visibility is set on every bind, not only when an image exists, so a recycled row
            // that once showed a thumbnail hides it for TEXT or FILE items or for an IMAGE item
            // without a fileUrl.
            ivQuickReplyThumb.visibility = if (thumbUrl != null) View.VISIBLE else View.GONE
            if (thumbUrl != null) {
                GlideUtil.displayImage(
                    context = ctx,
                    url = thumbUrl,
                    imageView = ivQuickReplyThumb,
                    transformCenter = true,
                    placeholderType = ImagePlaceholder.GENERAL
                )
            }

            // The listener is replaced on each bind and captures the current item, so a recycled
            // row never reports the item it showed before.
            root.setOnClickListener { onItemClick(item) }
        }
    }

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<QuickReplyItem>() {
            override fun areItemsTheSame(oldItem: QuickReplyItem, newItem: QuickReplyItem): Boolean {
                // Identity is the id alone, so an item whose name changes but whose id stays the
                // same counts as an edited row, not as a removal plus an insertion.
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: QuickReplyItem, newItem: QuickReplyItem): Boolean {
                // Uses QuickReplyItem's equals; when it returns false for two items with the same
                // id, that row is bound again.
                return oldItem == newItem
            }
        }
    }
}
