/*
 * Shows a sectioned list of group join applications in a RecyclerView, with header rows and
 * application rows coming from one list of GroupApplicationItem values. getItemViewType maps each
 * item to a view type, onCreateViewHolder builds the matching holder, and onBindViewHolder casts
 * the holder back and binds it, so these three must stay in agreement. Application rows report
 * agree and reject taps, row taps and inviter-name taps only through the three constructor
 * callbacks and change no data themselves. ItemDiffCallback compares whole items by equality to
 * work out list updates.
 */
package com.meldatra.ui.chat.groupDetail.application

import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.core.entity.kotlin.ApplicationStatus
import com.meldatra.core.entity.kotlin.GroupApplication
import com.meldatra.core.entity.kotlin.JoinMethod
import com.meldatra.core.utils.GlideUtil
import com.meldatra.core.utils.TimeFormatter
import com.meldatra.core.utils.TimestampParser
import com.meldatra.sdk.ColorIds
import com.meldatra.sdk.Drawable2
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.ItemGroupApplicationBinding
import com.meldatra.sdk.databinding.ItemHeaderBinding
import com.meldatra.ui.utils.setThrottledClickListener
import com.meldatra.ui.chat.groupDetail.application.GroupButtonStyles.disableButton

class GroupApplicationSectionAdapter(
    private val onActionClick: (GroupApplication, ApplicationStatus) -> Unit,
    private val onNavigationUserClick: (GroupApplication) -> Unit,
    private val onNavigationInviterClick: (userId: Long) -> Unit
) : ListAdapter<GroupApplicationItem, RecyclerView.ViewHolder>(ItemDiffCallback()) {

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_ITEM = 1
    }

    /**
     * The when needs no else branch because GroupApplicationItem is sealed; adding a subclass
     * makes this fail to compile until it is mapped.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is GroupApplicationItem.HeaderItem -> TYPE_HEADER
            is GroupApplicationItem.ApplicationItem -> TYPE_ITEM
        }
    }

    /**
     * Any view type other than TYPE_HEADER gets an application holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_HEADER) {
            val binding = ItemHeaderBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            HeaderViewHolder(binding)
        } else {
            val binding = ItemGroupApplicationBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            ItemViewHolder(binding, onActionClick, onNavigationUserClick, onNavigationInviterClick)
        }
    }

    /**
     * The casts hold because each holder was created for the view type that getItemViewType
     * returned for this same item.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = getItem(position)) {
            is GroupApplicationItem.HeaderItem -> (holder as HeaderViewHolder).bind(item)
            is GroupApplicationItem.ApplicationItem -> (holder as ItemViewHolder).bind(item.application)
        }
    }

    class HeaderViewHolder(private val binding: ItemHeaderBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * The text depends only on the header type, and PENDING and RECENT each map to one fixed
         * string resource.
         */
        fun bind(data: GroupApplicationItem.HeaderItem) {
            binding.tvHeader.text = when (data.title) {
                GroupApplicationHeaderType.PENDING -> binding.root.context.getString(
                    StringResources.pending_request
                )

                GroupApplicationHeaderType.RECENT -> binding.root.context.getString(
                    StringResources.recent_request
                )
            }
        }
    }

    class ItemViewHolder(
        private val binding: ItemGroupApplicationBinding,
        private val onClick: (GroupApplication, ApplicationStatus) -> Unit,
        private val oaNavigationUserClick: (GroupApplication) -> Unit,
        private val onNavigationInviterClick: (Long) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Holds the application from the latest bind. The click listeners read it at click time,
         * and before the first bind it is null, so clicks then do nothing.
         */
        private var application: GroupApplication? = null

        /**
         * Listeners are attached once per holder rather than in bind, and they keep working as the
         * holder is recycled across rows because they read the application field.
         */
        init {
            binding.btAgree.setThrottledClickListener {
                application?.let {
                    onClick.invoke(it, ApplicationStatus.AGREED)
                }
            }

            binding.btReject.setThrottledClickListener {
                application?.let {
                    onClick.invoke(it, ApplicationStatus.REJECTED)
                }
            }

            binding.root.setThrottledClickListener {
                application?.let {
                    oaNavigationUserClick.invoke(it)
                }
            }
        }

        fun bind(data: GroupApplication) {
            application = data
            binding.tvName.text = data.userNickName

            // Holders are reused, so remark state that bindInviter may have left is cleared before
            // the join method decides what to show. That state can be a link movement method, a
            // touch-consuming listener, or click and focus flags.
            binding.tvRemark.movementMethod = null
            binding.tvRemark.setOnTouchListener(null)
            binding.tvRemark.isClickable = false
            binding.tvRemark.isLongClickable = false
            binding.tvRemark.isFocusable = false
            binding.tvRemark.text = ""

            // joinMethod is compared with the raw values of JoinMethod. An unrecognised value
            // hides the remark line.
            when (data.joinMethod) {
                JoinMethod.ByQrCode.value -> {
                    binding.tvRemark.visibility = View.VISIBLE
                    binding.tvRemark.text = "(${binding.root.context.getString(StringResources.qr_code_join)})"
                }

                JoinMethod.ByInvitation.value -> {
                    // bindInviter sets the remark text itself, including a tappable inviter name
                    // when the data allows it.
                    bindInviter(data)
                    binding.tvRemark.visibility = View.VISIBLE
                }

                JoinMethod.BySearch.value -> {
                    binding.tvRemark.visibility = View.VISIBLE
                    binding.tvRemark.text = "(${binding.root.context.getString(StringResources.by_search)})"
                }

                else -> {
                    binding.tvRemark.visibility = View.GONE
                }
            }

            // An agreed or rejected application keeps only the button for its outcome and passes
            // it to disableButton. Any other status shows both buttons.
            when (data.status) {
                ApplicationStatus.AGREED.value -> {
                    binding.btAgree.visibility = View.VISIBLE
                    binding.btReject.visibility = View.GONE
                    disableButton(binding.btAgree, binding.root.context)
                }

                ApplicationStatus.REJECTED.value -> {
                    binding.btAgree.visibility = View.GONE
                    binding.btReject.visibility = View.VISIBLE
                    disableButton(binding.btReject, binding.root.context)
                }

                else -> {
                    // Visibility and isEnabled are set explicitly because a recycled holder may
                    // still carry the state set by the other two branches.
                    binding.btAgree.visibility = View.VISIBLE
                    binding.btAgree.isEnabled = true
                    binding.btReject.visibility = View.VISIBLE
                    binding.btReject.isEnabled = true
                }
            }

            // createTime is parsed to milliseconds and then shown as a relative "time ago" text.
            val millis = TimestampParser.parseTimestamp(data.createTime)
            binding.tvTime.text = TimeFormatter.formatTimeAgo(binding.root.context, millis)

            val avatar = data.userHeadImg
            if (!avatar.isNullOrEmpty()) {
                GlideUtil.loadImage(
                    binding.root.context,
                    avatar,
                    binding.ivAvatar
                )
            } else {
                // Clearing the drawable removes an avatar left by an earlier bind, so the default
                // head image set as background shows instead.
                binding.ivAvatar.setImageDrawable(null)
                binding.ivAvatar
                    .setBackgroundResource(Drawable2.headimg)
            }
        }

        /**
         * Builds the remark from the invited-by template with the inviter's name inserted. The
         * name becomes a link only when inviterUserId parses to a positive Long and
         * inviterNickname is not blank. For example, "42" with "abc" gives a link that reports 42.
         * "0", "x" or a blank nickname fall back to the unknown-inviter string, with no link.
         */
        fun bindInviter(application: GroupApplication) {
            val tv = binding.tvRemark
            val inviterId = application.inviterUserId?.toLongOrNull()?.takeIf { it > 0 }
            val inviterNickname = application.inviterNickname?.takeIf { !it.isNullOrBlank() }
            val clickable = inviterId != null && inviterNickname != null
            val label = SpannableString(
                if (clickable) {
                    inviterNickname
                } else {
                    tv.context.getString(StringResources.group_application_unknown_inviter)
                }
            )

            if (clickable) {
                label.setSpan(
                    object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            // requireNotNull cannot fail here, because the span is created only
                            // when clickable is true, and that requires inviterId to be non-null.
                            onNavigationInviterClick.invoke(requireNotNull(inviterId))
                        }

                        // Paints the name in the background_primary color with an underline, so it
                        // reads as a link.
                        override fun updateDrawState(ds: TextPaint) {
                            ds.color = tv.context.getColor(ColorIds.background_primary)
                            ds.isUnderlineText = true
                        }
                    },
                    0,
                    label.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // LinkMovementMethod routes taps on the TextView to the ClickableSpan; without it
                // the span would not respond.
                tv.movementMethod = LinkMovementMethod.getInstance()
            } else {
                // Returning true consumes every touch on the remark, so taps on it do not reach
                // the row's click listener.
                tv.setOnTouchListener { _, _ -> true }
            }

            // expandTemplate replaces ^1 in the template text with label and keeps the clickable
            // span attached.
            tv.text = TextUtils.expandTemplate(
                tv.context.getText(StringResources.group_application_invited_by),
                label
            )
        }
    }

    /**
     * Both checks use equals on the whole item, so for a header only the type is compared, and for
     * an application the wrapped GroupApplication's own equality decides.
     */
    class ItemDiffCallback : DiffUtil.ItemCallback<GroupApplicationItem>() {
        override fun areItemsTheSame(oldItem: GroupApplicationItem, newItem: GroupApplicationItem): Boolean {
            return oldItem == newItem
        }
        override fun areContentsTheSame(oldItem: GroupApplicationItem, newItem: GroupApplicationItem): Boolean {
            return oldItem == newItem
        }
    }
}
