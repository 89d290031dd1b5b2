/*
 * Shows a fixed list of MessageOption values as RecyclerView rows, each labelled from the option's
 * titleResId. A tap on a row passes that row's option to the onOptionClick callback given at
 * construction.
 */
package com.meldatra.ui.chat.room.dialog

import androidx.core.view.ViewCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.sdk.Layout2
import com.meldatra.sdk.ResourceIds

class MessageOptionAdapter(
    val options: List<MessageOption>,
    private val onOptionClick: (MessageOption) -> Unit
) :
    RecyclerView.Adapter<MessageOptionAdapter.OptionViewHolder>() {

    /**
     * Bounds-checked lookup: with three options, positions 0 to 2 return an option, while 3 or -1
     * return null instead of throwing.
     */
    fun getItem(position: Int): MessageOption? {
        return if (position in 0 until options.size) {
            options[position]
        } else {
            null
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(Layout2.item_message_option, parent, false)
        return OptionViewHolder(view)
    }

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        // Indexes directly, relying on RecyclerView to pass only positions below getItemCount.
        holder.bind(options[position])
    }

    override fun getItemCount(): Int = options.size

    /**
     * Declared inner so bind can reach the adapter's onOptionClick.
     */
    inner class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * requireViewById throws if the inflated row layout has no tv_title view.
         */
        private val titleView: AppCompatTextView = ViewCompat.requireViewById(itemView, ResourceIds.tv_title)

        fun bind(option: MessageOption) {
            titleView.text = itemView.context.getString(option.titleResId)
            // The listener is replaced on every bind, so a recycled holder reports the option it
            // now shows rather than an earlier one.
            itemView.setOnClickListener {
                onOptionClick(option)
            }
        }


    }
}
