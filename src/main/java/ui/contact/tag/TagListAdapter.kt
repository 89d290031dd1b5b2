/*
 * Shows tags in a RecyclerView list. Each row has the tag name and count, its member names, and a
 * checkbox shown only in selection mode. The adapter keeps the selection-mode flag, the set of
 * checked tags and the search query. bind reads all three, so the setters call
 * notifyDataSetChanged to redraw every row. Checkbox taps, and row taps in selection mode, update
 * the set and report through onTagChecked; other row taps go to onTagClick.
 */
package ui.contact.tag

import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.core.entity.kotlin.ResponseTagItem
import com.meldatra.sdk.databinding.ItemContactTagBinding
import com.meldatra.ui.utils.extension.highlightQuery

/**
 * Adapter for tag list item
 */
class TagListAdapter(
    private val onTagClick: (ResponseTagItem) -> Unit,
    private val onTagChecked: (ResponseTagItem, Boolean) -> Unit
) : ListAdapter<ResponseTagItem, TagListAdapter.TagViewHolder>(TagDiffCallback()) {

    private var selectionMode = false
    /**
     * Checked tags live in the adapter rather than in the views, so a recycled holder restores its
     * checkbox in bind. Membership is matched by tag id, so an edited tag keeps its checked state.
     */
    private val selectedTags = mutableSetOf<ResponseTagItem>()
    private var query: String = ""

    /**
     * Turning selection mode off drops every checked tag without calling onTagChecked for any of
     * them.
     */
    fun setSelectionMode(enabled: Boolean) {
        selectionMode = enabled
        if (!enabled) selectedTags.clear()
        notifyDataSetChanged()
    }

    /**
     * An empty query shows plain text. Any other value highlights its matches in the name and
     * member list on the next bind.
     */
    fun setQuery(newQuery: String) {
        query = newQuery
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        val binding = ItemContactTagBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return TagViewHolder(binding)
    }

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class TagViewHolder(
        private val binding: ItemContactTagBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            // Listeners are set once per holder and look up the current item by position on each
            // click, so they stay correct after rebinding.
            binding.checkbox.setOnClickListener { onCheckboxClick(it) }
            binding.root.setOnClickListener { onRowClick(it) }
        }

        private fun onCheckboxClick(v: View) {
            // NO_POSITION means the holder is no longer bound to an item, for example during
            // removal, so the click is ignored.
            val pos = bindingAdapterPosition
            if (pos != RecyclerView.NO_POSITION) {
                val item = getItem(pos)
                // A CheckBox toggles itself before its click listener runs, so isChecked already
                // holds the new state.
                val checked = binding.checkbox.isChecked
                selectedTags.removeAll { it.id == item.id }
                if (checked) selectedTags.add(item)
                onTagChecked(item, checked)
            }
        }

        private fun onRowClick(v: View) {
            val pos = bindingAdapterPosition
            if (pos == RecyclerView.NO_POSITION) return
            val item = getItem(pos)
            if (selectionMode) {
                // A row tap flips the checkbox by hand. Setting isChecked does not fire the
                // checkbox's click listener, so the set and the callback are updated here.
                val newChecked = !binding.checkbox.isChecked
                binding.checkbox.isChecked = newChecked
                selectedTags.removeAll { it.id == item.id }
                if (newChecked) selectedTags.add(item)
                onTagChecked(item, newChecked)
            } else {
                onTagClick(item)
            }
        }

        fun bind(tag: ResponseTagItem) {
            // set tag name with highlight
            val name = "${tag.tagName} (${tag.tagCount})"
            val spanName: CharSequence = if (query.isNotEmpty()) name.highlightQuery(query, itemView.context) else SpannableString(name)
            binding.tvTagName.text = spanName
            // set member list with highlight
            val memberListText = tag.tagMember?.map { it.name }?.joinToString(", ") ?: ""
            val spanMembers: CharSequence = if (query.isNotEmpty()) memberListText.highlightQuery(query, itemView.context) else SpannableString(memberListText)
            binding.tvMembers.text = spanMembers
            // set checkbox state and visibility
            binding.checkbox.isChecked = selectedTags.any { it.id == tag.id }
            binding.checkbox.visibility = if (selectionMode) View.VISIBLE else View.GONE
        }
    }

    class TagDiffCallback : DiffUtil.ItemCallback<ResponseTagItem>() {

        /**
         * Same id means the same tag, so an edited tag is updated in place; full equality then
         * decides whether the row is rebound.
         */
        override fun areItemsTheSame(
            oldItem: ResponseTagItem,
            newItem: ResponseTagItem
        ): Boolean = oldItem.id == newItem.id

        override fun areContentsTheSame(
            oldItem: ResponseTagItem,
            newItem: ResponseTagItem
        ): Boolean = oldItem == newItem
    }
}
