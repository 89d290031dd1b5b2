/*
 * Shows language rows in a RecyclerView, each with its name and a check mark that is visible only
 * when the row is selected. Taps are reported back with the row's adapter position and data. Rows
 * are diffed by CountryDiffCallback, so a new list from submitList redraws only the rows whose
 * name or selection changed.
 */
package com.meldatra.ui.my.common.language

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.sdk.databinding.ItemCountryBinding

class CountryAdapter(
    private val onCountry:(Int, Country) -> Unit
) : ListAdapter<Country, CountryAdapter.CountryViewHolder>(CountryDiffCallback()) {

    inner class CountryViewHolder(val binding: ItemCountryBinding) : 
        RecyclerView.ViewHolder(binding.root) {
        
        // 保存当前绑定的数据对象
        private var currentCountry: Country? = null
        
        init {
            // The listener is set once per holder in init, so it reads currentCountry instead of
            // capturing one row; a tap does nothing until bind has run.
            binding.layoutSelect.setOnClickListener {
                currentCountry?.let { country ->
                    val position = bindingAdapterPosition
                    // NO_POSITION occurs while a row is being removed or before layout settles,
                    // and such taps are dropped.
                    if (position != RecyclerView.NO_POSITION) {
                        onCountry(position, country)
                    }
                }
            }
        }
        
        fun bind(country: Country) {
            // 保存当前数据对象
            currentCountry = country
            
            binding.tvCountryName.text = country.name
            binding.ivSelected.isVisible = country.selected
            
            // 设置选中状态的视觉效果
            itemView.isSelected = country.selected
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryViewHolder {
        val binding = ItemCountryBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return CountryViewHolder(binding)
    }

    override fun onBindViewHolder(
        holder: CountryViewHolder,
        position: Int
    ) {
        holder.bind(getItem(position))
    }
}
