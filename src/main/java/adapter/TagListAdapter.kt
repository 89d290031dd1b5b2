package adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.chip.Chip
import com.meldatra.core.entity.kotlin.ResponseTagItem

/**
 * Contact tags as chips. In the existing-tags list ([isExistingTag]) every chip is a tag the user
 * is in, and one pending removal is dimmed; in the full list a chip is checked while its tag is
 * selected. Tapping a chip reports its tag to onTagClick; the checked state follows only the
 * submitted list.
 */
class TagListAdapter(
    private val onTagClick: (ResponseTagItem) -> Unit,
    private val isExistingTag: Boolean,
) : ListAdapter<ResponseTagItem, TagListAdapter.ViewHolder>(DIFF_CALLBACK) {

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<ResponseTagItem>() {
            override fun areItemsTheSame(oldItem: ResponseTagItem, newItem: ResponseTagItem): Boolean =
                oldItem.id == newItem.id && oldItem.isNewTag == newItem.isNewTag

            override fun areContentsTheSame(oldItem: ResponseTagItem, newItem: ResponseTagItem): Boolean =
                oldItem == newItem
        }
    }

    inner class ViewHolder(private val chip: Chip) : RecyclerView.ViewHolder(chip) {

        fun bind(tag: ResponseTagItem) {
            chip.text = tag.tagName
            chip.isCheckable = !isExistingTag && !tag.isNewTag
            chip.isChecked = !isExistingTag && tag.isSelected
            chip.alpha = if (isExistingTag && tag.isPending) 0.5f else 1f
            chip.setOnClickListener {
                // A checkable chip toggles itself before this runs; undo that, the new list sets it.
                chip.isChecked = !isExistingTag && tag.isSelected
                onTagClick(tag)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val chip = Chip(parent.context).apply {
            layoutParams = FlexboxLayoutManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
        }
        return ViewHolder(chip)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }
}
