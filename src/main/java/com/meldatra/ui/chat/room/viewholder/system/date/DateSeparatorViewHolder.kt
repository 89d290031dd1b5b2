/*
 * Shows one date label in a chat list row, filling tv_date from a timestamp through TimeFormatter
 * as a day name or date.
 */
package com.meldatra.ui.chat.room.viewholder.system.date

import androidx.core.view.ViewCompat
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.core.utils.TimeFormatter
import com.meldatra.sdk.ResourceIds

/**
 * Date separator ViewHolder
 */
class DateSeparatorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    
    /**
     * requireViewById throws if the layout lacks tv_date, so a wrong layout fails when the holder
     * is built.
     */
    private val tvDate: TextView = ViewCompat.requireViewById(itemView, ResourceIds.tv_date)
    
    fun bind(timestamp: Long) {
        tvDate.text = TimeFormatter.formatDayOrDate(itemView.context, timestamp)
    }

}
