/*
 * Shows one row per service latency entry in a RecyclerView list. ListAdapter diffs each submitted
 * list with DiffCallback and inflates an ItemServiceLatencyBinding per row. ServiceViewHolder then
 * copies the item's name, host and latency text into that row and takes the status icon from
 * DebugInfoHelper.
 */
package com.meldatra.ui.my.common.debuginfo

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.meldatra.sdk.databinding.ItemServiceLatencyBinding

public class DebugInfoAdapter :
    ListAdapter<DebugInfoFragment.ServiceLatencyItem, DebugInfoAdapter.ServiceViewHolder>(DiffCallback()) {
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServiceViewHolder {
    val binding = ItemServiceLatencyBinding.inflate(LayoutInflater.from(parent.context), parent,
        false)
    return ServiceViewHolder(binding)
  }

  override fun onBindViewHolder(holder: ServiceViewHolder, position: Int) {
    val item = getItem(position)
    holder.bindItem(item)
  }

  public class ServiceViewHolder(
    private val binding: ItemServiceLatencyBinding,
  ) : RecyclerView.ViewHolder(binding.root) {
    /**
     * A null icon hides the image but keeps its space, so rows stay aligned. The resource is set
     * only when an icon exists, so a recycled view keeps its old image, hidden.
     */
    public fun bindItem(item: DebugInfoFragment.ServiceLatencyItem) {
      binding.tvServiceName.setText(item.service)
      binding.tvServiceUrl.setText(item.serviceUrl)
      binding.tvLatency.setText(item.formattedLatency)

      val statusIcon = DebugInfoHelper.getStatusIcon(item)
      binding.ivStatus.visibility = if (statusIcon == null) {
        View.INVISIBLE
      } else {
        View.VISIBLE
      }
      statusIcon?.let { binding.ivStatus.setImageResource(it) }
    }
  }

  public class DiffCallback :
      DiffUtil.ItemCallback<DebugInfoFragment.ServiceLatencyItem>() {
    /**
     * Rows are matched by service name, so two items with the same name count as the same row.
     */
    override fun areItemsTheSame(
      oldItem: DebugInfoFragment.ServiceLatencyItem,
      newItem: DebugInfoFragment.ServiceLatencyItem,
    ): Boolean = oldItem.service == newItem.service

    override fun areContentsTheSame(
      oldItem: DebugInfoFragment.ServiceLatencyItem,
      newItem: DebugInfoFragment.ServiceLatencyItem,
    ): Boolean = oldItem == newItem
  }
}
