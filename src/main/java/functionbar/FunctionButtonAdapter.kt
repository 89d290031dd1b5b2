/*
 * Binds FunctionButton entries to inflated item views that show an icon and a label. It hands the
 * button type and the clicked view to onButtonClick, and it delegates diffing to
 * FunctionButtonDiffCallback.
 */
package functionbar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.sdk.Layout2
import com.meldatra.ui.chat.room.input.functionBar.ButtonType
import com.meldatra.ui.common.widget.IconTextView
import androidx.core.content.ContextCompat

class FunctionButtonAdapter(
    private val onButtonClick: (ButtonType, View) -> Unit
) : ListAdapter<FunctionButton, FunctionButtonAdapter.FunctionButtonViewHolder>(
    FunctionButtonDiffCallback
) {
    
    inner class FunctionButtonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * This is a safe cast: if the inflated root is not an IconTextView, the value is null and
         * bind leaves the row without an icon, text or listener.
         */
        private val iconView: IconTextView? = itemView as? IconTextView
        
        fun bind(button: FunctionButton) {
            iconView?.apply {
                // When the drawable cannot be resolved, setIcon is skipped and the view keeps
                // whatever icon it already had.
                ContextCompat.getDrawable(context, button.iconRes)?.let { setIcon(it) }
                setText(ContextCompat.getString(context, button.textRes))
                setOnClickListener {
                    onButtonClick(button.type, it)
                }
            }
        }
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FunctionButtonViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(Layout2.item_function_button, parent, false)
        return FunctionButtonViewHolder(view)
    }
    
    override fun onBindViewHolder(holder: FunctionButtonViewHolder, position: Int) {
        holder.bind(getItem(position))
    }
}
