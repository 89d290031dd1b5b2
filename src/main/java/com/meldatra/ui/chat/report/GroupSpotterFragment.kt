/*
 * Shows a fixed list of four report reasons for a chat. Tapping a reason opens the detail screen,
 * which receives this screen's incoming arguments together with the chosen reason's id and text.
 * onViewCreated sets up the back button, attaches the adapter and then submits the list.
 */
package com.meldatra.ui.chat.report

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager

import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentGroupSpotterBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.utils.extension.navigateSafely

/**
 * 群聊举报：展示举报原因列表，点击后进入举报详情页
 */
class GroupSpotterFragment : BaseFragment<FragmentGroupSpotterBinding>() {
    /**
     * navArgs reads the arguments lazily on first access, which here happens inside the click
     * callback.
     */
    private val args: GroupSpotterFragmentArgs by navArgs()
    /**
     * The numbers 1 to 4 become reasonId in the detail screen's arguments.
     */
    private val reportReasons by lazy {
        listOf(
            ReportReason(1, StringResources.report_reason_pornography),
            ReportReason(2, StringResources.report_reason_harassment),
            ReportReason(3, StringResources.report_reason_fraud_v2),
            ReportReason(4, StringResources.report_reason_other_v2)
        )
    }

    private val spotterAdapter by lazy {
        // Resolves the reason text with getString when the reason is tapped, so the detail screen
        // receives the text in the current locale and not a resource id.
        ReasonAdapter { reason ->
            findNavController().navigateSafely(
                GroupSpotterFragmentDirections.actionGroupSpotterFragmentToGroupSpotterDetailFragment(
                    args.reportType,
                    reason.id,
                    getString(reason.textResId),
                    args.reportedUserId,
                    args.groupId,
                    args.conversationId,
                    args.clientMsgId
                )
            )
        }
    }

    private fun setupRecyclerView() {
        // When bindings is null, no adapter or layout manager is attached, but onViewCreated still
        // submits the list.
        bindings?.recyclerView?.apply {
            adapter = spotterAdapter
            layoutManager = LinearLayoutManager(requireContext())
        }
    }

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean
    ): FragmentGroupSpotterBinding {
        return FragmentGroupSpotterBinding.inflate(inflater, container, attachToRoot)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // navigateUp returns to the previous screen and does not open the detail screen.
        bindings?.titleBar?.setOnBackClickListener {
            findNavController().navigateUp()
        }

        setupRecyclerView()
        // The list is submitted after the adapter has been attached, so the four reasons appear in
        // the order they are declared.
        spotterAdapter.submitList(reportReasons)
    }
}
