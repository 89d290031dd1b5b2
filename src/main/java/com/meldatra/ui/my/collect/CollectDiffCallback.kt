/*
 * Tells ListAdapter how to diff Collect lists. Rows are matched by id, so an edited item is
 * updated in place. Contents are compared with full equality.
 */
package com.meldatra.ui.my.collect

import androidx.recyclerview.widget.DiffUtil
import com.meldatra.core.entity.kotlin.Collect

class CollectDiffCallback : DiffUtil.ItemCallback<Collect>() {
  override fun areItemsTheSame(oldItem: Collect, newItem: Collect): Boolean {
    return oldItem.id == newItem.id
  }

  override fun areContentsTheSame(oldItem: Collect, newItem: Collect): Boolean {
      return oldItem == newItem
  }
}
