/*
 * Rows count as the same entry when their ids match, and are rebound only when the two BlackList
 * values differ by equals.
 */
package com.meldatra.ui.my.privacy.black

import androidx.recyclerview.widget.DiffUtil
import com.meldatra.core.entity.kotlin.BlackList

class BlackListDiffCallback : DiffUtil.ItemCallback<BlackList>() {

    override fun areItemsTheSame(oldItem: BlackList, newItem: BlackList): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: BlackList, newItem: BlackList): Boolean {
        return oldItem == newItem
    }
}
