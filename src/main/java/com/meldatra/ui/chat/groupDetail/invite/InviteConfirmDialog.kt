package com.meldatra.ui.chat.groupDetail.invite

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.ui.utils.DialogUtils
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Shows the invite confirm dialog and locks it for the invite request: once confirmed it is no
 * longer cancelable and Cancel is disabled, then it is dismissed when [isInviting] clears.
 */
fun Fragment.showInviteConfirmDialog(
	isInviting : StateFlow<Boolean>,
	onConfirm : () -> Unit
) : AlertDialog {
	// lateinit because the confirm lambda refers to the dialog before showCommonDialog returns;
	// the lambda runs only on click, after assignment.
	lateinit var dialog : AlertDialog
	dialog = DialogUtils.showCommonDialog(
		context = requireContext(),
		title = getString(StringResources.select_contact),
		content = getString(StringResources.confirm_invite_member),
		onPositive = {
			dialog.setCancelable(false)
			dialog.findViewById<View>(ResourceIds.tvCancel)?.isEnabled = false
			onConfirm()
			viewLifecycleOwner.lifecycleScope.launch {
				// Suspends until inviting clears, or dismisses at once if it is already false; the
				// launch is tied to the view lifecycle, so it is dropped with the view.
				isInviting.first { !it }
				dialog.dismiss()
			}
		},
		cancelable = true,
		dismissOnPositive = false
	)
	return dialog
}
