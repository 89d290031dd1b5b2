/*
 * Displays friend applications as a RecyclerView list, with section header rows mixed in between
 * application rows. Each list item kind maps to a layout id. That id picks the binding to inflate
 * and, at bind time, the holder cast to use. An application row remembers the FriendApplication it
 * last bound. Its agree and reject buttons send that application, with AGREE or REJECT, to the
 * callback given to the adapter's constructor. List updates are diffed by plain equality of the
 * ListItem values.
 */
package com.meldatra.ui.contacts.userApplication

import com.meldatra.ui.contacts.userApplication.ApplicationButtonStyles.disableButton
import com.meldatra.ui.contacts.userApplication.ApplicationButtonStyles.enableGhostButton
import com.meldatra.ui.contacts.userApplication.ApplicationButtonStyles.enablePrimaryButton
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.core.entity.kotlin.ActionType
import com.meldatra.core.entity.kotlin.FriendApplication
import com.meldatra.core.entity.kotlin.FriendApplicationHeaderType
import com.meldatra.core.utils.GlideUtil
import com.meldatra.core.utils.TimeFormatter
import com.meldatra.core.utils.TimestampParser
import com.meldatra.sdk.R
import com.meldatra.sdk.databinding.ItemFriendApplicationBinding
import com.meldatra.sdk.databinding.ItemHeaderBinding
import com.meldatra.ui.contacts.FriendViewModel
import com.meldatra.ui.utils.setThrottledClickListener

/**
 * 好友申请列表Adapter，包含分组头部和申请项两种类型
 */
class FriendApplicationSectionAdapter(
    private val onActionClick: (FriendApplication, ActionType) -> Unit
) : ListAdapter<FriendViewModel.ListItem, RecyclerView.ViewHolder>(DiffCallback()) {

    /**
     * Layout resource ids serve as the view type values, so onCreateViewHolder can switch on them
     * directly without a separate constant table.
     */
    override fun getItemViewType(position: Int): Int {
        return when (val item = getItem(position)) {
            is FriendViewModel.ListItem.HeaderItem -> R.layout.item_header
            is FriendViewModel.ListItem.AppItem -> R.layout.item_friend_application
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            R.layout.item_header -> {
                val binding = ItemHeaderBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                HeaderViewHolder(binding)
            }
            R.layout.item_friend_application -> {
                val binding = ItemFriendApplicationBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                ItemViewHolder(binding, onActionClick)
            }
            else -> {
                val binding = ItemFriendApplicationBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                ItemViewHolder(binding, onActionClick)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts rely on getItemViewType having sent the same item kind to the matching holder,
        // so a HeaderItem always lands in a HeaderViewHolder.
        when (val item = getItem(position)) {
            is FriendViewModel.ListItem.HeaderItem -> {
                (holder as HeaderViewHolder).bindHeader(item)
            }
            is FriendViewModel.ListItem.AppItem -> {
                (holder as ItemViewHolder).bind(item.app)
            }
        }
    }

    /**
     * 头部ViewHolder
     */
    class HeaderViewHolder(
        private val binding: ItemHeaderBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bindHeader(data: FriendViewModel.ListItem.HeaderItem) {
            // This when covers both header types, PENDING and RECENT, and maps each one to its own
            // string resource.
            binding.tvHeader.text = when (data.headerType) {
                FriendApplicationHeaderType.PENDING ->
                    binding.root.context.getString(R.string.pending_request)
                FriendApplicationHeaderType.RECENT ->
                    binding.root.context.getString(R.string.recent_request)
            }
        }
    }

    /**
     * 好友申请项ViewHolder
     */
    class ItemViewHolder(
        private val binding: ItemFriendApplicationBinding,
        private val onClick: (FriendApplication, ActionType) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Holds the row currently shown. The listeners set up once in init read it at click time,
         * so a recycled holder reports its newest application. While it is still null, before the
         * first bind, clicks do nothing.
         */
        private var application: FriendApplication? = null

        /**
         * Listeners are attached once per holder, not on every bind, so rebinding a recycled
         * holder never stacks up duplicate handlers.
         */
        init {
            // 设置按钮点击事件
            binding.btAgree.setThrottledClickListener {
                application?.let { onClick(it, ActionType.AGREE) }
            }

            binding.btReject.setThrottledClickListener {
                application?.let { onClick(it, ActionType.REJECT) }
            }
        }

        /**
         * Every view is set on each call, because a reused holder would otherwise keep values from
         * the previous row.
         */
        fun bind(app: FriendApplication) {
            application = app

            // 基础信息绑定
            binding.tvName.text = app.userNickName ?: ""

            // 按申请状态设置按钮显示和样式
            when (app.status) {
                // Status 1 shows only the agree button, in its disabled style, to mark the request
                // as already accepted.
                FriendState.AGREE.value -> {
                    binding.btAgree.visibility = View.VISIBLE
                    binding.btReject.visibility = View.GONE
                    disableButton(binding.btAgree, binding.root.context)
                }
                // Status 2 mirrors the case above: only the reject button shows, in its disabled
                // style.
                FriendState.REJECT.value -> {
                    binding.btAgree.visibility = View.GONE
                    binding.btReject.visibility = View.VISIBLE
                    disableButton(binding.btReject, binding.root.context)
                }
                else -> {
                    // Status 0 or any unlisted value shows both buttons with their active styles.
                    // Restyling here undoes a disabled look left behind by a recycled row.
                    binding.btAgree.visibility = View.VISIBLE
                    binding.btReject.visibility = View.VISIBLE
                    enablePrimaryButton(binding.btAgree, binding.root.context)
                    enableGhostButton(binding.btReject, binding.root.context)
                }
            }

            // 显示申请消息
            binding.tvRemark.visibility = if (app.remark?.isEmpty() == true) {
                // The remark is hidden only when it is non-null and empty; a null remark keeps the
                // view visible with empty text.
                View.GONE
            } else {
                View.VISIBLE
            }
            binding.tvRemark.text = app.remark ?: ""

            // 时间差显示
            val targetDate = TimestampParser.parseTimestamp(app.createTime)
            // createTime is parsed into a date first, then rendered as a time relative to now.
            binding.tvTime.text = TimeFormatter.formatTimeAgo(binding.root.context, targetDate)

            // 加载头像
            val userHeadImg = app.userHeadImg
            // A null or empty URL clears any image left over from a recycled row, then shows the
            // default avatar background.
            if (!userHeadImg.isNullOrEmpty()) {
                GlideUtil.displayImage(binding.root.context, userHeadImg, binding.ivAvatar)
            } else {
                binding.ivAvatar.setImageDrawable(null)
                binding.ivAvatar.setBackgroundResource(R.drawable.headimg)
            }
        }
    }

    /**
     * Both checks use equals, so any changed field makes DiffUtil treat the row as a different
     * item. For example, a status change from 0 to 1 becomes a removal plus an insertion, not an
     * in-place update.
     */
    class DiffCallback : DiffUtil.ItemCallback<FriendViewModel.ListItem>() {
        override fun areItemsTheSame(oldItem: FriendViewModel.ListItem, newItem: FriendViewModel.ListItem): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: FriendViewModel.ListItem, newItem: FriendViewModel.ListItem): Boolean {
            return oldItem == newItem
        }
    }

    /**
     * 好友申请状态：0 待处理，1 已同意，2 已拒绝
     */
    enum class FriendState(val value: Int) {
        /**
         * The values match the integers that bind compares with app.status. PENDING is not matched
         * there, so it falls into the branch with both buttons active.
         */
        PENDING(0),
        AGREE(1),
        REJECT(2)
    }
}
