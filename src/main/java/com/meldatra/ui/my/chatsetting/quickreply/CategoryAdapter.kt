/*
 * Shows quick-reply category rows in a RecyclerView, either as a pick list with radio buttons or
 * as plain rows with an end icon, chosen once by selectable. setRows replaces the list and the
 * selected id together. Each bind then sets visibility and checked state from those two fields and
 * forwards row taps to onClick.
 */
package com.meldatra.ui.my.chatsetting.quickreply

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.sdk.databinding.ItemQuickReplyCategoryBinding

internal class CategoryAdapter(
    private val selectable: Boolean,
    private val onClick: (QuickReplyCategoryRow) -> Unit,
) : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {
    private var rows: List<QuickReplyCategoryRow> = emptyList()
    private var selectedId: String? = null

    fun setRows(rows: List<QuickReplyCategoryRow>, selectedId: String? = null) {
        this.rows = rows
        this.selectedId = selectedId
        // Rebinds every row, so a change to the selection alone also redraws all radio states.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val binding = ItemQuickReplyCategoryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CategoryViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val row = rows[position]
        holder.binding.tvCategoryName.text = row.name
        holder.binding.tvCategoryValue.text = row.value
        holder.binding.tvCategoryValue.isVisible = row.value.isNotEmpty()
        holder.binding.ivCategoryEnd.isVisible = !selectable
        holder.binding.rbCategory.isVisible = selectable
        // Checked only in selectable mode when ids match; a null selectedId also matches a row
        // whose id is null.
        holder.binding.rbCategory.isChecked = selectable && row.id == selectedId
        holder.binding.root.setOnClickListener { onClick(row) }
    }

    class CategoryViewHolder(
        val binding: ItemQuickReplyCategoryBinding,
    ) : RecyclerView.ViewHolder(binding.root)
}
