/*
 * A dropdown menu with add-friend, add-group and create-group rows, each shown only when
 * setActions supplies a navigation action for it. Tapping a row navigates through the
 * NavController and then closes the popup. For create group, a fallback callback, if set, runs
 * instead of the navigation. Until setActions is called, every action is null and the rows keep
 * the visibility set in the layout.
 */
package com.meldatra.ui.common.popupWindow

import android.content.Context
import android.view.View
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import com.meldatra.sdk.databinding.LayoutPopupAddMenuBinding
import com.meldatra.ui.utils.navigateSafely

class AddMenuPopupWindow(
    context: Context,
    private val navController: NavController
) : BindingPopupWindow<LayoutPopupAddMenuBinding>(context, LayoutPopupAddMenuBinding::inflate) {

    data class NavigationActions(
        val addFriendAction: NavDirections? = null,
        val addGroupAction: NavDirections? = null,
        val createGroupAction: NavDirections? = null
    )

    /**
     * setActions replaces this as a whole, and the click handlers read it at tap time.
     */
    private var actions = NavigationActions()
    private var fallbackAction: (() -> Unit)? = null

    override fun setupListeners() {
        binding.clAddFriend.setOnClickListener { onAddFriendClick(it) }
        binding.clAddGroup.setOnClickListener { onAddGroupClick(it) }
        binding.clCreateGroup.setOnClickListener { onCreateGroupClick(it) }
    }

    fun setCreateGroupEnabled(enabled: Boolean) {
        // Only the opacity changes, to half when disabled; the row's click listener stays
        // attached.
        val alpha = if (enabled) 1f else 0.5f
        binding.ivCreateGroup.alpha = alpha
        binding.tvCreateGroup.alpha = alpha
    }

    fun setActions(actions: NavigationActions) {
        this.actions = actions

        binding.clAddFriend.visibility = if (actions.addFriendAction != null) View.VISIBLE else View.GONE
        binding.clAddGroup.visibility = if (actions.addGroupAction != null) View.VISIBLE else View.GONE
        binding.clCreateGroup.visibility = if (actions.createGroupAction != null) View.VISIBLE else View.GONE
    }

    fun setFallbackAction(fallback: (() -> Unit)?) {
        this.fallbackAction = fallback
    }

    private fun onAddFriendClick(view: View) {
        // When the action is null, the tap only closes the popup.
        actions.addFriendAction?.let {
            navController.navigateSafely(it)
        }
        dismiss()
    }

    private fun onAddGroupClick(view: View) {
        actions.addGroupAction?.let {
            navController.navigateSafely(it)
        }
        dismiss()
    }

    private fun onCreateGroupClick(view: View) {
        val fallback = fallbackAction
        // A non-null fallback takes precedence, so createGroupAction is ignored for as long as a
        // fallback is set.
        if (fallback != null) {
            fallback.invoke()
        } else {
            actions.createGroupAction?.let {
                navController.navigateSafely(it)
            }
        }
        dismiss()
    }
}
