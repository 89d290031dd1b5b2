/*
 * Shows a chat message's options dialog: a preview of the message above a two-column grid of
 * actions. The companion's functions decide which actions apply from the message's state, the
 * caller's and target's roles and the moderation flags. newInstance packs those inputs into
 * fragment arguments and onCreate reads them back, so the dialog can be rebuilt from its arguments
 * alone. onViewCreated builds the preview, computes the option list and grid spans, then pins the
 * grid to the preview's start or end edge depending on who sent the message. Tapping an option
 * hands the message to the listener found in onAttach and closes the dialog; tapping elsewhere
 * also closes it.
 */
package com.meldatra.ui.chat.room.dialog

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import chataction.ChatActionListener

import chatlist.ChatListItem

import com.meldatra.core.config.MessageType
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.core.entity.kotlin.GroupUser
import com.meldatra.core.utils.CacheUtils
import com.meldatra.sdk.ColorIds
import com.meldatra.sdk.DimenIds
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StyleIds
import com.meldatra.sdk.databinding.DialogMessageOptionsBinding
import com.meldatra.ui.chat.room.adapter.RealtimeMessagesAdapter

import kotlinx.coroutines.launch

import timber.log.Timber

class MessageOptionsDialogFragment : DialogFragment() {

    /**
     * Everything here takes all its inputs as parameters and reads no fragment state, so option
     * rules can be evaluated before any dialog exists.
     */
    companion object {
        /**
         * Argument keys shared by newInstance and onCreate; both sides must use the same key for
         * each value or onCreate falls back to its defaults.
         */
        private const val ARG_MESSAGE = "arg_message"

        private const val ARG_TARGET_USER_INFO = "arg_target_user_info"

        private const val ARG_SELF_ROLE = "arg_self_role"

        private const val ARG_TARGET_ROLE = "arg_target_role"

        private const val ARG_KICK_PURGE_ALLOWED = "arg_kick_purge_allowed"

        private const val ARG_HAS_KICK_PURGE_JOB = "arg_has_kick_purge_job"

        private const val ARG_DEPARTED_CLEANUP_AVAILABLE = "arg_departed_cleanup_available"

        /**
         * Equals 1,800,000 ms. A message sent 29 minutes ago gives a difference of 1,740,000,
         * which passes; the limit is inclusive, so exactly 30 minutes still passes.
         */
        private const val RECALL_TIME_LIMIT_MS = 30 * 60 * 1000L // 30 minutes in milliseconds

        /**
         * A type counts as user content only if it is not 1400 and MessageType classes it as
         * neither kind of notification.
         */
        fun isUserContentType(contentType: Int): Boolean {
            return contentType != 1400 &&
                !MessageType.isNotification(contentType) &&
                !MessageType.isInternalNotification(contentType)
        }

        /**
         * Every condition must hold. A null mentionedSenderIds yields false here, and
         * hasCheckedPermissions must be false while hasMentionPermission is true.
         */
        fun canMentionSender(
            message: ChatMessageEntity,
            canMentionUsers: Boolean,
            selfRole: Int,
            mentionedSenderIds: Set<String>?,
            hasCheckedPermissions: Boolean,
            hasMentionPermission: Boolean
        ): Boolean {
            return canMentionUsers &&
                message.isGroupMessage &&
                !message.isSelfMessage &&
                message.sendID.isNotBlank() &&
                message.seq > 0 &&
                !message.isSending &&
                !message.isSendFailed &&
                isUserContentType(message.contentType) &&
                selfRole >= 9 &&
                mentionedSenderIds != null &&
                !mentionedSenderIds.contains(message.sendID) &&
                !hasCheckedPermissions &&
                hasMentionPermission
        }

        fun canRemoveSender(
            senderId: String,
            selfRole: Int,
            mentionedSenderIds: Set<String>?,
            hasCheckedPermissions: Boolean,
            hasKickPermission: Boolean
        ): Boolean {
            // Unlike canMentionSender, a null set excludes nobody here, so only the role and
            // permission flags decide.
            return (mentionedSenderIds == null || senderId !in mentionedSenderIds) &&
                selfRole >= 9 &&
                !hasCheckedPermissions &&
                hasKickPermission
        }

        fun canModerateMember(
            kickPurgeAllowed: Boolean,
            selfRole: Int,
            targetRole: Int,
            userInfo: GroupUser?
        ): Boolean {
            // With selfRole 9 and targetRole 8 this returns true; targetRole 9 returns false, so
            // members at the moderator threshold cannot be moderated by one another.
            return kickPurgeAllowed && selfRole >= 9 && targetRole < 9 && userInfo != null
        }

        /**
         * Whether an admin (role 9 and above) may delete a group message's sender's messages because
         * the sender has left: the room's roster is confirmed and the sender is not in it, the sender
         * was not kicked (that cleanup is the kick-purge's) and the group is open to departed cleanup.
         */
        fun canPurgeDeparted(
            msg: ChatMessageEntity,
            isGroupChat: Boolean,
            selfRole: Int,
            confirmedMemberIds: Set<String>,
            isKicked: Boolean,
            isDeparted: Boolean,
        ): Boolean = isGroupChat && !msg.isSelfMessage && selfRole >= 9 && isDeparted && !isKicked &&
            confirmedMemberIds.isNotEmpty() && msg.sendID !in confirmedMemberIds

        /**
         * Builds the list of options available for the given message.
         */
        fun buildAvailableOptions(
            message: ChatMessageEntity,
            selfRole: Int = -1,
            targetRole: Int = -1,
            userInfo: GroupUser? = null,
            nowMs: Long = System.currentTimeMillis(),
            kickPurgeAllowed: Boolean = false,
            hasKickPurgeJob: Boolean = false,
            departedCleanupAvailable: Boolean = false
        ): List<MessageOption> {
            // Standard options are collected first and the extras after, so the extras always end
            // up at the end of the returned list.
            val dialogOptions = mutableListOf<MessageOption>()
            val extraOptions = mutableListOf<MessageOption>()

            Timber.d("message.contentType = ${message.contentType}")
            // Pending or failed messages can only be recalled
            if (message.isSending || message.isSendFailed) {
                // A pending or failed message gets RECALL alone, with no recall-time check, and
                // none of the other options.
                dialogOptions.add(MessageOption.RECALL)
                return dialogOptions
            }

            // These content-type checks only gate FORWARD, COPY, COLLECT and ADD_EMOJI; QUOTE,
            // DELETE and MULTIPLE_CHOICES are added for every sent message.
            val isForwardHidden = (message.contentType == 108)
            val isCopyable = message.contentType == 101
            val isCollectable = listOf(
                101, 102, 105,
                103, 104
            ).contains(message.contentType)
            val canEmoji = message.contentType == 102 || message.contentType == 115
            val isSelf = message.isSelfMessage
            val isGroup = message.isGroupMessage

            // A sendTime later than nowMs gives a negative difference, which also counts as within
            // the limit.
            val withinRecallTime = (nowMs - message.sendTime) <= RECALL_TIME_LIMIT_MS
            val canRecall = isSelf && withinRecallTime

            // Standard display options
            if (!isForwardHidden) {
                dialogOptions.add(MessageOption.FORWARD)
            }
            dialogOptions.add(MessageOption.QUOTE)
            if (isCopyable) {
                dialogOptions.add(MessageOption.COPY)
            }
            if (canRecall) {
                dialogOptions.add(MessageOption.RECALL)
            }
            if (isCollectable) {
                dialogOptions.add(MessageOption.COLLECT)
            }
            dialogOptions.add(MessageOption.DELETE)

            // MENTION is offered for any non-self group message; no role or permission is checked
            // here.
            if (!isSelf) {
                dialogOptions.add(MessageOption.REPORT)
                if (isGroup) {
                    dialogOptions.add(MessageOption.MENTION)
                }
            }

            // Moderation controls (group chats only, non-self messages); roles of 9 and above may moderate
            if (isGroup && !isSelf && selfRole >= 9 && targetRole < 9 && userInfo != null) {
                // With the default selfRole of -1 this block is skipped, so callers that pass no
                // roles never see MUTE or UNMUTE.
                if (userInfo.isMuted) {
                    dialogOptions.add(MessageOption.UNMUTE)
                } else {
                    dialogOptions.add(MessageOption.MUTE)
                }
            }
            // MULTIPLE_CHOICES is the last standard option, so any extras follow it.
            dialogOptions.add(MessageOption.MULTIPLE_CHOICES)

            if (canEmoji) {
                extraOptions.add(MessageOption.ADD_EMOJI)
            }

            // Additional admin actions (group chats, non-self)
            val canRemove = selfRole >= 9 && selfRole > targetRole && userInfo != null
            // canRemove compares roles strictly: selfRole 10 with targetRole 9 allows
            // REMOVE_MEMBER, while MUTE and kick-purge still require targetRole below 9.
            if (isGroup && !isSelf) {
                if (canRemove) {
                    extraOptions.add(MessageOption.REMOVE_MEMBER)
                }
                val canKickPurge = canModerateMember(kickPurgeAllowed, selfRole, targetRole, userInfo)
                // An existing kick-purge job shows the option even when canModerateMember is
                // false, for example when kickPurgeAllowed is false.
                if (canKickPurge || hasKickPurgeJob) {
                    extraOptions.add(MessageOption.REMOVE_MEMBER_AND_DELETE_MESSAGES)
                }
            }

            // Departed cleanup depends only on the caller's flag here; no role is checked in this
            // function.
            if (isGroup && !isSelf && departedCleanupAvailable) {
                extraOptions.add(MessageOption.DELETE_DEPARTED_MEMBER_MESSAGES)
            }

            // Example: a non-self group message of type 102, selfRole 9, targetRole 0, unmuted
            // userInfo and kickPurgeAllowed gives FORWARD, QUOTE, COLLECT, DELETE, REPORT,
            // MENTION, MUTE, MULTIPLE_CHOICES, ADD_EMOJI, REMOVE_MEMBER,
            // REMOVE_MEMBER_AND_DELETE_MESSAGES.
            dialogOptions.addAll(extraOptions)
            return dialogOptions
        }

        /**
         * userInfo is stored only when non-null, so onCreate then reads no target user, and every
         * role- and userInfo-gated option is dropped.
         */
        fun newInstance(
            message: ChatMessageEntity,
            selfRole: Int,
            targetRole: Int,
            userInfo: GroupUser?,
            kickPurgeAllowed: Boolean,
            hasKickPurgeJob: Boolean,
            departedCleanupAvailable: Boolean
        ): MessageOptionsDialogFragment {
            return MessageOptionsDialogFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_MESSAGE, message)
                    putInt(ARG_SELF_ROLE, selfRole)
                    putInt(ARG_TARGET_ROLE, targetRole)
                    putBoolean(ARG_KICK_PURGE_ALLOWED, kickPurgeAllowed)
                    putBoolean(ARG_HAS_KICK_PURGE_JOB, hasKickPurgeJob)
                    putBoolean(ARG_DEPARTED_CLEANUP_AVAILABLE, departedCleanupAvailable)
                    userInfo?.let {
                        putParcelable(ARG_TARGET_USER_INFO, it)
                    }
                }
            }
        }

    }

    /**
     * Each callback receives the message the dialog was opened for; handleOptionClick maps each
     * MessageOption to exactly one of these methods.
     */
    interface MessageOptionsListener {
        fun onForwardClick(message: ChatMessageEntity)
        fun onQuoteClick(message: ChatMessageEntity)
        fun onCopyClick(message: ChatMessageEntity)
        fun onRecallClick(message: ChatMessageEntity)
        fun onCollectClick(message: ChatMessageEntity)
        fun onDeleteClick(message: ChatMessageEntity)
        fun onMentionClick(message: ChatMessageEntity)
        fun onMuteClick(message: ChatMessageEntity)
        fun onUnmuteClick(message: ChatMessageEntity)

        fun onRemoveMemberClick(message: ChatMessageEntity)
        fun onRemoveMemberAndDeleteMessagesClick(message: ChatMessageEntity)
        fun onDeleteDepartedMemberMessagesClick(message: ChatMessageEntity)

        fun onAddEmojiClick(message: ChatMessageEntity)
        fun onMultipleChoices(message: ChatMessageEntity)

        fun onReportClick(message: ChatMessageEntity)
    }

    private var _binding: DialogMessageOptionsBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because _binding is only set
     * between those two calls.
     */
    private val binding get() = _binding!!

    /**
     * Set in onCreate from the arguments; every later method reads it, so it must be set before
     * any view setup.
     */
    private lateinit var message: ChatMessageEntity

    /**
     * Stays null if neither the parent fragment nor the host implements the interface; option taps
     * then only close the dialog.
     */
    private var listener: MessageOptionsListener? = null
    private var userInfo: GroupUser? = null
    /**
     * -1 is below the moderator threshold of 9, so an unset role grants no moderation option.
     */
    private var selfRole: Int = -1
    private var targetRole: Int = -1
    private var kickPurgeAllowed: Boolean = false
    private var hasKickPurgeJob: Boolean = false
    private var departedCleanupAvailable: Boolean = false

    /**
     * Assigned at the end of setupOptionsRecyclerView; the span lookup reads it, so span sizes
     * must not be queried before that assignment.
     */
    private lateinit var optionsAdapter: MessageOptionAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set in onCreate, before the dialog is created, for it to take effect.
        setStyle(STYLE_NO_TITLE, StyleIds.CustomDialogBackgroundStyle)
        // A missing message is a hard failure, because no part of the dialog can work without it.
        message = arguments?.getParcelable(ARG_MESSAGE)
            ?: throw IllegalArgumentException("Must provide message")
        userInfo = arguments?.getParcelable(ARG_TARGET_USER_INFO)
        // The -1 fallback applies only when arguments is null; Bundle.getInt returns 0 for a
        // missing key, and the same goes for the boolean flags, which read false.
        selfRole = arguments?.getInt(ARG_SELF_ROLE) ?: -1
        targetRole = arguments?.getInt(ARG_TARGET_ROLE) ?: -1
        kickPurgeAllowed = arguments?.getBoolean(ARG_KICK_PURGE_ALLOWED) ?: false
        hasKickPurgeJob = arguments?.getBoolean(ARG_HAS_KICK_PURGE_JOB) ?: false
        departedCleanupAvailable = arguments?.getBoolean(ARG_DEPARTED_CLEANUP_AVAILABLE) ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DialogMessageOptionsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releasing the binding here keeps the fragment from holding destroyed views while it
        // lives on.
        _binding = null
    }

    /**
     * Get available options based on message properties
     */
    private fun getAvailableOptions(message: ChatMessageEntity): List<MessageOption> {
        // Passes the current clock, so the recall window is judged at the moment the grid is built
        // and is not re-checked while the dialog stays open.
        return buildAvailableOptions(
            message = message,
            selfRole = selfRole,
            targetRole = targetRole,
            userInfo = userInfo,
            nowMs = System.currentTimeMillis(),
            kickPurgeAllowed = kickPurgeAllowed,
            hasKickPurgeJob = hasKickPurgeJob,
            departedCleanupAvailable = departedCleanupAvailable
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The preview and grid must exist before alignMenu repositions the grid against the
        // preview.
        setupMessagePreview()
        setupOptionsRecyclerView()
        alignMenu(binding.recyclerViewOptions, message.isSelfMessage)
        // Taps that reach the root and not a child close the dialog.
        binding.root.setOnClickListener { dismiss() }
    }

    private fun setupMessagePreview() {
        // Create a new adapter instance for preview
        binding.recyclerViewMessagePreview.layoutManager =
            LinearLayoutManager(requireContext())
        // The gesture detector watches touches on the preview so that a single tap closes the
        // dialog.
        binding.recyclerViewMessagePreview.addOnItemTouchListener(object :
            RecyclerView.SimpleOnItemTouchListener() {
            private val gestureDetector =
                GestureDetector(
                    requireContext(),
                    object :
                        GestureDetector.SimpleOnGestureListener() {
                        override fun onSingleTapUp(e: MotionEvent): Boolean {
                            dismiss()
                            return true
                        }
                    })

            override fun onInterceptTouchEvent(
                rv: RecyclerView,
                event: MotionEvent
            ): Boolean {
                gestureDetector.onTouchEvent(event)
                // Returning false leaves the event to the preview's own children; the detector
                // only observes.
                return false
            }
        })
        // The preview gets a no-op action listener, an empty read callback and an empty name
        // resolver, so interacting with the preview triggers no chat action.
        val previewAdapter =
            RealtimeMessagesAdapter(
                ownerId = CacheUtils.getUIDString(),
                // read as isDialogPreview: the preview shows no avatar, name or role
                groupChat = true,
                listener = object : ChatActionListener {},
                messageReadListener = { },
                resolveName = { "" }
            )

        // Setup message preview RecyclerView
        binding.recyclerViewMessagePreview.adapter = previewAdapter

        // Submit the current message to the preview adapter
        viewLifecycleOwner.lifecycleScope.launch {
            // Launched in the view lifecycle scope, so the work is cancelled if the view is
            // destroyed first.
            previewAdapter.submitList(listOf(ChatListItem.MessageItem(message)))
        }
    }

    /**
     * Spaces grid cells evenly and draws divider lines in the gaps between them, taking span sizes
     * from the grid's SpanSizeLookup.
     */
    private class GridSpacingItemDecoration(
        private val spacing: Int,
        private val includeEdge: Boolean,
        color: Int,
        strokeWidth: Float
    ) : RecyclerView.ItemDecoration() {
        private val dividerPaint: Paint = Paint().apply {
            this.color = color
            this.strokeWidth = strokeWidth
            style = Paint.Style.STROKE
        }

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            // Views being removed report a negative adapter position and receive no offsets.
            if (position < 0) return

            val layoutManager = parent.layoutManager as? GridLayoutManager ?: return
            val spanCount = layoutManager.spanCount
            val spanSize = layoutManager.spanSizeLookup.getSpanSize(position)
            val spanIndex = layoutManager.spanSizeLookup.getSpanIndex(position, spanCount)

            if (includeEdge) {
                if (spanSize == spanCount) {
                    outRect.left = spacing
                    outRect.right = spacing
                } else {
                    // With spacing S and two spans, the left cell gets left S and right S/2, the
                    // right cell left S/2 and right S, so outer edges get S and the middle gap
                    // totals S.
                    outRect.left = spacing - spanIndex * spacing / spanCount
                    outRect.right = (spanIndex + spanSize) * spacing / spanCount
                }

                // Only the first row gets top spacing; every row gets bottom spacing, so the gap
                // between rows is S, not 2S.
                if (layoutManager.spanSizeLookup.getSpanGroupIndex(position, spanCount) == 0) {
                    outRect.top = spacing
                }
                outRect.bottom = spacing
            } else {
                if (spanSize == spanCount) {
                    outRect.left = 0
                    outRect.right = 0
                } else {
                    // Without edges, the left cell gets 0 left and S/2 right, and the right cell
                    // S/2 left and 0 right; full-row items get no side spacing.
                    outRect.left = spanIndex * spacing / spanCount
                    outRect.right = spacing - (spanIndex + spanSize) * spacing / spanCount
                }
                // Top spacing goes on every row but the first, so no space sits above the grid.
                if (layoutManager.spanSizeLookup.getSpanGroupIndex(position, spanCount) > 0) {
                    outRect.top = spacing
                }
            }
        }

        /**
         * Draws after the children, so lines sit on top of item backgrounds and fall in the gaps
         * set by getItemOffsets.
         */
        override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            val layoutManager = parent.layoutManager as? GridLayoutManager ?: return
            val spanCount = layoutManager.spanCount
            val childCount = parent.childCount

            for (i in 0 until childCount) {
                val child = parent.getChildAt(i)
                val position = parent.getChildAdapterPosition(child)
                if (position < 0) continue

                val params = child.layoutParams as RecyclerView.LayoutParams
                val spanSize = layoutManager.spanSizeLookup.getSpanSize(position)
                val spanIndex = layoutManager.spanSizeLookup.getSpanIndex(position, spanCount)
                val spanGroupIndex = layoutManager.spanSizeLookup.getSpanGroupIndex(position, spanCount)

                // Span-group index of the last adapter item, i.e. the last row's index; with seven
                // items in two columns it is 3.
                val totalSpanGroups = parent.adapter?.let { adapter ->
                    layoutManager.spanSizeLookup.getSpanGroupIndex(adapter.itemCount - 1, spanCount)
                } ?: 0

                // Draw bottom divider if not last row
                if (spanGroupIndex < totalSpanGroups) {
                    val left = child.left.toFloat()
                    val right = child.right.toFloat()
                    // The line runs through the middle of the gap below the child, half the
                    // spacing past its bottom margin.
                    val y = child.bottom.toFloat() + params.bottomMargin + spacing / 2f
                    canvas.drawLine(left, y, right, y, dividerPaint)
                }

                // Draw right divider if not last column in its group
                if (spanSize < spanCount && (spanIndex + spanSize) < spanCount) {
                    // Only a cell that ends before the last span gets a right-hand line, so
                    // full-row items and right-column cells draw none.
                    val x = child.right.toFloat() + params.rightMargin + spacing / 2f
                    val top = child.top.toFloat()
                    val bottom = child.bottom.toFloat() + params.bottomMargin
                    canvas.drawLine(x, top, x, bottom, dividerPaint)
                }
            }
        }
    }

    /**
     * Sets up the options RecyclerView
     */
    private fun setupOptionsRecyclerView() {
        // Two spans per row; a full-width option uses span size 2.
        val layoutManager = GridLayoutManager(requireContext(), 2)
        val availableOptions = getAvailableOptions(message)
        // Counts the options that are not full-row, to tell whether the last half-width option
        // would sit alone in its row.
        var hasRegularOption = 0
        availableOptions.forEach {
            if (!MessageOption.FULL_ROW.contains(it) ) {
                hasRegularOption++
            }
        }
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Span sizes are looked up through the adapter, so adapter positions must match
                // indexes in availableOptions, which holds since the adapter is built from that
                // same list.
                val option = optionsAdapter.getItem(position)
                if (MessageOption.FULL_ROW.contains(option)) {
                    // Full-span options take the whole row
                    return 2
                }
                // With an odd count, the last non-full-row option is widened. Seven such options
                // give indexes 0 to 6, and index 6 gets span 2 instead of leaving an empty half
                // row.
                if (hasRegularOption % 2 == 1) {
                    var optionSpanLonelyIndex = -1
                    availableOptions.forEachIndexed { index, option ->
                        if (!MessageOption.FULL_ROW.contains(option) ) {
                            optionSpanLonelyIndex = index
                        }
                    }
                    if (position == optionSpanLonelyIndex) {
                        return 2
                    }
                }
                return 1
            }
        }
        binding.recyclerViewOptions.layoutManager = layoutManager

        // Grid spacing and divider decoration
        binding.recyclerViewOptions.addItemDecoration(
            GridSpacingItemDecoration(
                spacing = resources.getDimensionPixelSize(DimenIds.spacing_normal),
                includeEdge = true,
                color = ContextCompat.getColor(requireContext(), ColorIds.background_medium),
                strokeWidth = resources.getDimension(DimenIds.spacing_normal)
            )
        )

        // Each tap goes to handleOptionClick, which notifies the listener and then closes the
        // dialog.
        optionsAdapter = MessageOptionAdapter(availableOptions) { option ->
            handleOptionClick(option)
        }
        binding.recyclerViewOptions.adapter = optionsAdapter
    }

    /**
     * A parent fragment implementing the listener takes precedence over the host context.
     */
    override fun onAttach(context: android.content.Context) {
        super.onAttach(context)
        if (parentFragment is MessageOptionsListener) {
            listener = parentFragment as MessageOptionsListener
        } else if (context is MessageOptionsListener) {
            listener = context
        }
    }

    private fun handleOptionClick(option: MessageOption) {
        when (option) {
            MessageOption.FORWARD -> listener?.onForwardClick(message)
            MessageOption.QUOTE -> listener?.onQuoteClick(message)
            MessageOption.COPY -> listener?.onCopyClick(message)
            MessageOption.RECALL -> listener?.onRecallClick(message)
            MessageOption.COLLECT -> listener?.onCollectClick(message)
            MessageOption.DELETE -> listener?.onDeleteClick(message)
            MessageOption.MENTION -> listener?.onMentionClick(message)
            MessageOption.REPORT -> listener?.onReportClick(message)
            MessageOption.MUTE -> listener?.onMuteClick(message)
            MessageOption.UNMUTE -> listener?.onUnmuteClick(message)
            MessageOption.REMOVE_MEMBER -> listener?.onRemoveMemberClick(message)
            MessageOption.REMOVE_MEMBER_AND_DELETE_MESSAGES ->
                listener?.onRemoveMemberAndDeleteMessagesClick(message)
            MessageOption.ADD_EMOJI -> listener?.onAddEmojiClick(message)
            MessageOption.DELETE_DEPARTED_MEMBER_MESSAGES ->
                listener?.onDeleteDepartedMemberMessagesClick(message)
            MessageOption.MULTIPLE_CHOICES -> listener?.onMultipleChoices(message)
        }
        // Dismisses after every option, including when no listener is attached.
        dismiss()
    }

    /**
     * Check if the message is within the recall time limit (30 minutes)
     */
    private fun isWithinRecallTimeLimit(message: ChatMessageEntity): Boolean {
        // Applies the same inclusive 30-minute rule that buildAvailableOptions uses, but on its
        // own clock reading and without the pending or failed check.
        val currentTime = System.currentTimeMillis()
        val messageSendTime = message.sendTime
        val timeDifference = currentTime - messageSendTime

        return timeDifference <= RECALL_TIME_LIMIT_MS
    }

    /**
     * Requires the menu's parent to be a ConstraintLayout holding the preview as a sibling;
     * otherwise the layout is left unchanged.
     */
    private fun alignMenu(viewMenu: View, isSelfMessage: Boolean) {
        // The menu can only be aligned inside a ConstraintLayout parent
        val containerLayout = viewMenu.parent as? ConstraintLayout ?: return

        // Clone the current constraints for modification
        Timber.d("alignMenu isSelfMessage:${isSelfMessage}")
        val constraintSet = ConstraintSet()
        // Cloning copies the current constraints, so only the menu's horizontal anchors change
        // when the set is applied.
        constraintSet.clone(containerLayout)

        // Set constraints for the view in your layout to the existing preview
        if (isSelfMessage) {
            // Self message: menu appears on the end side aligned with preview
            constraintSet.connect(
                viewMenu.id,
                ConstraintSet.END,
                ResourceIds.recycler_view_message_preview,
                ConstraintSet.END,
                0
            )
            // Clearing START leaves only the END anchor, so the menu hugs the preview's end edge
            // and is not centred between both.
            constraintSet.clear(viewMenu.id, ConstraintSet.START)
        } else {
            // Other message: menu appears on the start side aligned with preview
            constraintSet.connect(
                viewMenu.id,
                ConstraintSet.START,
                ResourceIds.recycler_view_message_preview,
                ConstraintSet.START,
                0
            )
            // Clearing END leaves only the START anchor, matching the preview's start edge for
            // messages from others.
            constraintSet.clear(viewMenu.id, ConstraintSet.END)
        }
        // Apply the changes
        constraintSet.applyTo(containerLayout)
    }

}
