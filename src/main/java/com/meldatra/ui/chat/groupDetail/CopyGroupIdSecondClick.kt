/*
 * Has the same body as CopyGroupIdFirstClick. It reads the group id from cfbGroupId and, if the id
 * is non-empty, shows a success toast and copies the id.
 */
package com.meldatra.ui.chat.groupDetail

import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.databinding.FragmentGroupDetailBinding
import com.meldatra.sdk.StringResources
import com.meldatra.ui.utils.copyToClipboard

class CopyGroupIdSecondClick(
    private val binding: FragmentGroupDetailBinding,
    private val fragment: GroupDetailFragment,
) : () -> Unit {
    override fun invoke() {
        val groupId = binding.cfbGroupId.getValue()
        // If the field is empty, the click is silently ignored.
        if (groupId.isNotEmpty()) {
            SnackbarToaster.showToast(
                fragment.requireContext(),
                fragment.getString(StringResources.copy_short_success),
                SnackType.SUCCESS
            )
            // The copy runs after the toast, so the toast does not depend on the copy succeeding.
            groupId.copyToClipboard(fragment.requireContext())
        }
    }
}
