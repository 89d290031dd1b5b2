/*
 * Tells ListAdapter how to diff Country lists. Rows match by name, and a matched row is redrawn
 * when its selected flag differs.
 */
package com.meldatra.ui.my.common.language

import androidx.recyclerview.widget.DiffUtil

class CountryDiffCallback : DiffUtil.ItemCallback<Country>() {
    
    /**
     * 判断两个项目是否是同一个项目
     * 这里我们使用name作为唯一标识
     */
    override fun areItemsTheSame(oldItem: Country, newItem: Country): Boolean {
        return oldItem.name == newItem.name
    }
    
    /**
     * 判断项目内容是否相同
     * 使用data class的equals方法进行比较
     */
    override fun areContentsTheSame(oldItem: Country, newItem: Country): Boolean {
        return oldItem == newItem
    }
}
