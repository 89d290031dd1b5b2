/*
 * Binds the contacts header row: a title that shows the count or plain text, and a sort label
 * whose taps go to the caller's callback. The companion's create inflates the layout without
 * attaching it to the parent, which RecyclerView expects, and then wraps it.
 */
package com.meldatra.ui.contacts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.ItemContactHeaderBinding
import ui.contact.item.ContactHeaderItem

class ContactHeaderViewHolder(
    private val binding: ItemContactHeaderBinding,
    private val onSortClick: (View) -> Unit,
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(item: ContactHeaderItem) {
        binding.apply {
            // A count of zero or less falls back to the plain title string. For example,
            // totalCount 12 fills the count template with 12.
            tvContactPerson.text = if (item.totalCount > 0) root.context.getString(
                StringResources.contacts_counts,
                item.totalCount
            ) else root.context.getString(StringResources.contact)
            // sortOptionName is used as a string resource id.
            tvSort.text = root.context.getString(item.sortOptionName)
            tvSort.setOnClickListener(::onSortClicked)
        }
    }

    private fun onSortClicked(v: View) {
        onSortClick.invoke(v)
    }

    companion object ContactHeaderFactory {

        fun create(parent: ViewGroup, onSortClick: (View) -> Unit): ContactHeaderViewHolder {
            val binding =
                ItemContactHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ContactHeaderViewHolder(binding, onSortClick)
        }
    }
}
