package searchhistory

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.core.entity.kotlin.SearchHistory
import com.meldatra.sdk.databinding.ItemSearchHistoryBinding

/**
 * Recent search keywords. Tapping a row reports it to onItemClick; tapping its delete area
 * reports it to onDeleteClick.
 */
class SearchHistoryAdapter(
    private val onItemClick: (SearchHistory) -> Unit,
    private val onDeleteClick: (SearchHistory) -> Unit,
) : ListAdapter<SearchHistory, SearchHistoryAdapter.ViewHolder>(DIFF_CALLBACK) {

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<SearchHistory>() {
            override fun areItemsTheSame(oldItem: SearchHistory, newItem: SearchHistory): Boolean =
                oldItem.keyword == newItem.keyword

            override fun areContentsTheSame(oldItem: SearchHistory, newItem: SearchHistory): Boolean =
                oldItem == newItem
        }
    }

    inner class ViewHolder(private val binding: ItemSearchHistoryBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(history: SearchHistory) {
            binding.tvKeyword.text = history.keyword
            binding.root.setOnClickListener { onItemClick(history) }
            binding.clDelete.setOnClickListener { onDeleteClick(history) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemSearchHistoryBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }
}
