/*
 * Lets ListAdapter match function buttons by id and rebind a button only when data-class equality
 * shows that one of its fields changed.
 */
package functionbar

import androidx.recyclerview.widget.DiffUtil

object FunctionButtonDiffCallback : DiffUtil.ItemCallback<FunctionButton>() {
    override fun areItemsTheSame(oldItem: FunctionButton, newItem: FunctionButton): Boolean {
        return oldItem.id == newItem.id
    }
    
    override fun areContentsTheSame(oldItem: FunctionButton, newItem: FunctionButton): Boolean {
        return oldItem == newItem
    }
}
