/*
 * Shows a reorderable list of string pairs, displaying each pair's second value. Dragging starts
 * only from a row's handle. SortItemTouchCallback, attached through an ItemTouchHelper, calls move
 * on each drag step. move reorders the backing list and notifies the view, and items() returns
 * that list in its current order.
 */
package com.meldatra.ui.my.chatsetting.quickreply

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.meldatra.sdk.databinding.ItemQuickReplySortBinding

class QuickReplySortAdapter(
    private val onStartDrag: (SortViewHolder) -> Unit,
) : RecyclerView.Adapter<QuickReplySortAdapter.SortViewHolder>() {
    /**
     * items() hands out this same mutable list rather than a copy, so the caller sees later moves.
     */
    internal val items = mutableListOf<Pair<String, String>>()

    /**
     * Replaces the whole list and redraws every row, with no diffing.
     */
    fun submitItems(newItems: List<Pair<String, String>>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    /**
     * Moves one item by removing it and reinserting it. For example, move(0, 2) on [A, B, C] gives
     * [B, C] and then [B, C, A]. Invalid positions such as -1, and moves to the same position, are
     * ignored.
     */
    fun move(from: Int, to: Int) {
        if (from == to || from !in items.indices || to !in items.indices) return
        items.add(to, items.removeAt(from))
        notifyItemMoved(from, to)
    }

    fun items(): List<Pair<String, String>> = items

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SortViewHolder {
        val binding = ItemQuickReplySortBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return SortViewHolder(binding)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: SortViewHolder, position: Int) {
        val item = items[position]
        holder.binding.tvSortTitle.text = item.second
        // On touch-down the handle passes this holder to onStartDrag. Returning false lets the
        // event continue to other handlers.
        holder.binding.ivSortHandle.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) onStartDrag(holder)
            false
        }
    }

    class SortViewHolder(val binding: ItemQuickReplySortBinding) : RecyclerView.ViewHolder(binding.root)

    class SortItemTouchCallback(private val adapter: QuickReplySortAdapter) : ItemTouchHelper.Callback() {
        /**
         * Allows vertical dragging only, with no swipe directions.
         */
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
            makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder,
        ): Boolean {
            // Each drag step moves the item one position at a time, and the adapter reports the
            // move to the view itself.
            adapter.move(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit

        /**
         * With swipe and long-press drag both off, the handle touch is the only way to start a
         * drag.
         */
        override fun isItemViewSwipeEnabled(): Boolean = false
        override fun isLongPressDragEnabled(): Boolean = false
    }
}
