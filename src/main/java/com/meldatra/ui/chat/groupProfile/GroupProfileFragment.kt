/*
 * Shows a group that was shared as a card, and lets the user join it. onViewCreated reads the
 * group id and the card message from the arguments. It fills the title bar, avatar, name, member
 * count and introduction from the card, and wires up the join button. join disables the button and
 * runs the repository's join and membership check in the view's lifecycle scope. It then opens the
 * chat, or shows a toast and pops back, or shows the resolved error and turns the button back on.
 */
package com.meldatra.ui.chat.groupProfile

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.chat.util.parseGroupInfo
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.core.entity.kotlin.GroupInfo
import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.core.utils.GlideUtil
import com.meldatra.core.utils.ImagePlaceholder
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.R
import com.meldatra.sdk.StringResources
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.common.widget.CommonTitleBar
import com.meldatra.ui.error.ErrorResolver
import com.meldatra.ui.error.toAppErrorFromSource
import io.openim.android.sdk.enums.JoinSource
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * The profile of a group shared as a card (destination BaseGroupIntroFragment): the card's picture,
 * name, member count and introduction, and a button that joins the group through the group
 * repository's join, as an invitation. A group joined at once opens its chat; a group that asks
 * for approval gets the application and the screen closes.
 */
class GroupProfileFragment : Fragment(R.layout.fragment_group_profile) {

    private val groupListRepository: IGroupListRepository by inject()

    private val errorResolver: ErrorResolver by inject()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws if the fragment was created without arguments. A missing
        // "groupId" reads as 0.
        val args = requireArguments()
        val groupId = args.getLong("groupId")
        // BundleCompat reads the parcelable in a type-checked way across API levels. A missing
        // "messageEntity" gives null.
        val card = BundleCompat.getParcelable(args, "messageEntity", ChatMessageEntity::class.java)
        // With no card, or a card that gives no info, only the id is known, so the other fields
        // show GroupInfo's defaults.
        val group = card?.parseGroupInfo() ?: GroupInfo(groupId = groupId)

        ViewCompat.requireViewById<CommonTitleBar>(view, R.id.view_title_bar).apply {
            setTitle(StringResources.group_info)
            setOnBackClickListener { findNavController().popBackStack() }
        }
        GlideUtil.loadImage(requireContext(), group.groupImg.orEmpty(), ViewCompat.requireViewById(view, R.id.iv_group_avatar),
            transformCircle = true, placeholderType = ImagePlaceholder.GROUP)
        ViewCompat.requireViewById<TextView>(view, R.id.tv_group_name).text = group.groupName
        // The member count is the format argument of member_symbol.
        ViewCompat.requireViewById<TextView>(view, R.id.tv_member_count).text = getString(StringResources.member_symbol, group.userCount)
        ViewCompat.requireViewById<TextView>(view, R.id.tv_group_intro).text = group.info
        // The join uses the id from the arguments, not the id inside the card.
        ViewCompat.requireViewById<View>(view, R.id.btn_join_group).setOnClickListener { join(groupId, it) }
    }

    private fun join(groupId: Long, button: View) {
        // The button is disabled before the launch, so a second tap cannot start a second join.
        // Only the error path turns it back on, because both success paths leave this screen.
        button.isEnabled = false
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // Joins with an empty request message and the Invitation join source.
                groupListRepository.joinGroup(groupId.toString(), "", JoinSource.Invitation.value)
                // isJoinedGroup may return null. Only an explicit true counts as joined, so null
                // takes the application branch.
                if (groupListRepository.isJoinedGroup(groupId.toString()) == true) {
                    // The chat destination reads the group under "group_id", which is a different
                    // key from this screen's "groupId".
                    findNavController().navigate(R.id.action_BaseGroupIntroFragment_to_baseChatFragment, bundleOf("group_id" to groupId))
                } else {
                    SnackbarToaster.showToast(requireContext(), getString(StringResources.application_sent), SnackType.SUCCESS)
                    findNavController().popBackStack()
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Every other failure is mapped as an OpenIM SDK error, then turned into a message
                // from its code, text and source.
                val error = e.toAppErrorFromSource(ErrSource.OPENIM_SDK)
                val context = requireContext()
                SnackbarToaster.showToast(context, errorResolver.resolve(context, error.errCode, error.errMsg, error.source), SnackType.ERROR)
                button.isEnabled = true
            }
        }
    }
}
