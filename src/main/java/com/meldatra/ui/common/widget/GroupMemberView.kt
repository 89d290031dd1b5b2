/*
 * Renders one group member row: avatar, name with an optional inline business badge, online status
 * or matched search names, a role tag, a friend icon and mute and remove controls. setMemberInfo
 * stores the member and its id and mute state in fields, then fills each part. The click handlers
 * are attached once in init and read those fields at click time, so the view can be rebound to
 * another member without rewiring. Callers register callbacks through the setters and receive the
 * currently bound member's id or object.
 */
package com.meldatra.ui.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.meldatra.core.entity.kotlin.GroupUser
import com.meldatra.core.utils.CacheUtils
import com.meldatra.core.utils.GlideUtil
import com.meldatra.core.utils.OnlineStatusDisplay
import com.meldatra.sdk.ColorIds
import com.meldatra.sdk.DrawableResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.ViewBaseGroupMemberBinding
import com.meldatra.ui.common.businessbadge.InlineBusinessBadge
import androidx.core.content.ContextCompat

class GroupMemberView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding =
        ViewBaseGroupMemberBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Id and mute state of the bound member, read by the click handlers. They stay 0 and false
     * until setMemberInfo runs, so a click before that reports user 0.
     */
    private var currentUserId: Long = 0
    private var isMuted: Boolean = false
    var myUid = CacheUtils.getUID().toInt()
    private var currentGroupUser: GroupUser? = null

    private var onMuteClickListener: ((Long, Boolean) -> Unit)? = null
    private var onRemoveClickListener: ((Long) -> Unit)? = null
    private var onNavigationUserListener: ((GroupUser?) -> Unit)? = null
    private var onRoleClickListener: ((GroupUser) -> Unit)? = null

    private val ownerRoleBg = DrawableResourceIds.bg_ffffff_corner_99_stroke_text_secondary
    private val adminRoleBg = DrawableResourceIds.bg_ffffff_corner_99_stroke_text_brand

    init {
        // Controls start hidden and appear only when a role 0 member is bound with controls shown.
        setupButtonListeners()
        hideControlButtons()
    }

    private fun bindOnlineStatus(display: OnlineStatusDisplay?) {
        // A null display, or one with shouldShow false, hides both the dot and the text. The green
        // dot can be hidden while the text still shows.
        if (display != null && display.shouldShow) {
            binding.ivOnline.visibility = if (display.showGreenDot) View.VISIBLE else View.GONE
            binding.tvOnline.visibility = View.VISIBLE
            binding.tvOnline.setText(display.text)
        } else {
            binding.tvOnline.visibility = View.GONE
            binding.ivOnline.visibility = View.GONE
        }
    }

    private fun setupButtonListeners() {
        binding.btnMute.setOnButtonClickListener {
            // Sends the requested new state, the inverse of the current one: a muted member with
            // status 0 yields (userId, false).
            onMuteClickListener?.invoke(currentUserId, !isMuted)
        }

        binding.btnRemove.setOnButtonClickListener {
            onRemoveClickListener?.invoke(currentUserId)
        }

        binding.root.setOnClickListener {
            onNavigationUserListener?.invoke(currentGroupUser)
        }
    }

    private fun setupControlButtons(user: GroupUser) {
        // Only role 0 gets the mute and remove controls, and its label reads unmute when the
        // member is already muted. This runs after setupRoleView, so its tvRole visibility is the
        // one that stands when controls are shown.
        if (user.role == 0) {
            binding.clMemberControl.visibility = VISIBLE
            binding.tvRole.visibility = View.GONE
            val muteText =
                if (isMuted) context.getString(StringResources.msg_option_unmute) else context.getString(StringResources.msg_option_mute)
            binding.btnMute.setText(muteText)
        } else {
            binding.clMemberControl.visibility = View.GONE
            binding.tvRole.visibility = View.VISIBLE
        }
    }

    private fun setupRoleView(user: GroupUser) {
        // Role 9 gets the admin tag on the brand-stroke background and role 10 gets the group
        // leader tag on the secondary-stroke background. Any other role hides the tag.
        when (user.role) {
            9 -> {
                binding.tvRole.visibility = View.VISIBLE
                binding.tvRole.text = context.getString(StringResources.admin)
                binding.tvRole.setTextColor(
                    ContextCompat.getColor(
                        context,
                        ColorIds.foreground_primary
                    )
                )
                binding.tvRole.setBackgroundResource(adminRoleBg)
            }

            10 -> {
                binding.tvRole.visibility = View.VISIBLE
                binding.tvRole.text = context.getString(StringResources.group_leader)
                binding.tvRole.setTextColor(
                    ContextCompat.getColor(
                        context,
                        ColorIds.foreground_secondary
                    )
                )
                binding.tvRole.setBackgroundResource(ownerRoleBg)
            }

            else -> {
                binding.tvRole.visibility = View.GONE
            }
        }
        // Every non-zero role makes the tag clickable. Role 0 clears the handler, so a reused view
        // does not keep the previous member's click.
        if (user.role != 0) {
            binding.tvRole.setOnClickListener {
                onRoleClickListener?.invoke(user)
            }
        } else {
            binding.tvRole.setOnClickListener(null)
        }

        binding.ivFriend.visibility = if (user.isFriend) VISIBLE else View.GONE

    }

    fun setOnMuteClickListener(listener: (Long, Boolean) -> Unit) {
        onMuteClickListener = listener
    }

    fun setOnRemoveClickListener(listener: (Long) -> Unit) {
        onRemoveClickListener = listener
    }

    fun setNavigationUserListener(listener: (GroupUser?) -> Unit) {
        onNavigationUserListener = listener
    }

    fun setOnRoleClickListener(listener: (GroupUser) -> Unit) {
        this.onRoleClickListener = listener
    }

    fun hideControlButtons() {
        binding.clMemberControl.visibility = GONE
    }

    fun showRoleOnly() {
        binding.clMemberControl.visibility = GONE
        binding.tvRole.visibility = VISIBLE
    }

    fun setMemberInfo(
        user: GroupUser,
        showControls: Boolean = true,
        onlineDisplay: OnlineStatusDisplay? = null,
        matchedNames: String = "",
        businessBadgeVisible: Boolean = false
    ) {
        currentGroupUser = user
        currentUserId = user.userId
        // Status 0 counts as muted, and this also decides the mute button label.
        isMuted = user.status == 0

        // A null avatar URL is passed to GlideUtil as an empty string.
        GlideUtil.displayImage(
            binding.ivAvatar.context,
            user.userHeadImg ?: "",
            binding.ivAvatar,
            true
        )
        InlineBusinessBadge.setInlineBadge(binding.tvName, user.displayName, businessBadgeVisible)
        bindOnlineStatus(onlineDisplay)
        // Non-empty matched names replace the online text and hide the green dot. The
        // accessibility description then copies whichever text is left in tvOnline.
        if (matchedNames.isNotEmpty()) {
            binding.tvOnline.text = matchedNames
            binding.tvOnline.visibility = View.VISIBLE
            binding.ivOnline.visibility = View.GONE
        }
        binding.tvOnline.contentDescription = binding.tvOnline.text

        setupRoleView(user)
        if (showControls) {
            setupControlButtons(user)
        } else {
            hideControlButtons()
        }
    }

    fun setBusinessBadgeVisible(visible: Boolean) {
        // Does nothing until setMemberInfo has bound a member, because the name comes from that
        // member.
        val user = currentGroupUser ?: return
        InlineBusinessBadge.setInlineBadge(binding.tvName, user.displayName, visible)
    }
}
