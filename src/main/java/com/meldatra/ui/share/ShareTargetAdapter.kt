/*
 * Shows share targets in a RecyclerView list, using a tag row layout for entries whose isTag is
 * set and an avatar row layout for all others. Each view holder draws its own selection icon and
 * handles its own taps: deselecting goes straight to onItemClick, while selecting is first checked
 * against maxTargets and currentSelectedCount and then may be refused by onItemClick. Group search
 * subtitles are held in the adapter as a map by target id, apart from the list items, so changing
 * them rebinds every row instead of going through the diff.
 */
package com.meldatra.ui.share

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.core.entity.kotlin.ShareTarget
import com.meldatra.core.utils.GlideUtil
import com.meldatra.core.utils.ImagePlaceholder
import com.meldatra.sdk.DrawableResourceIds
import com.meldatra.sdk.databinding.ItemShareTagBinding
import com.meldatra.sdk.databinding.ItemShareTargetBinding

/**
 * onItemClick receives a copy of the target with its new selected value and returns whether a
 * selection may go ahead; a maxTargets of zero or less means no limit.
 */
class ShareTargetAdapter(
	private val onItemClick: (ShareTarget, Boolean) -> Boolean, // 返回是否允许选择
	private var maxTargets: Int = 0,
	private val currentSelectedCount: () -> Int = { 0 },
	private val onLimitReached: ((Int) -> Unit)? = null
) : ListAdapter<ShareTarget, RecyclerView.ViewHolder>(ShareTargetAdapter.DiffCallback()) {

	companion object {
		const val TYPE_NORMAL = 0
		const val TYPE_TAG = 1
	}
	
	// 群组的搜索命中副标题
	private var groupSearchSubtitles: Map<Long, String> = emptyMap()
	
	override fun getItemViewType(position: Int): Int {
		val target = getItem(position)
		return if (target.isTag) TYPE_TAG else TYPE_NORMAL
	}
	
	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		val target = getItem(position)
		when (holder) {
			is ShareTagViewHolder -> holder.bind(target)
			is ShareTargetViewHolder -> {
				// Targets with no entry in the map get an empty subtitle, which hides the subtitle
				// view; tag rows never show one.
				val subtitle = groupSearchSubtitles[target.id]
				holder.bind(target, subtitle ?: "")
			}
		}
	}
	
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		return when (viewType) {
			TYPE_TAG -> {
				val binding = ItemShareTagBinding.inflate(
					LayoutInflater.from(parent.context),
					parent,
					false
				)
				// maxTargets is passed by value, so each holder keeps the limit the adapter had
				// when that holder was created.
				ShareTagViewHolder(binding, onItemClick, maxTargets, currentSelectedCount, onLimitReached)
			}
			else -> {
				val binding = ItemShareTargetBinding.inflate(
					LayoutInflater.from(parent.context),
					parent,
					false
				)
				ShareTargetViewHolder(binding, onItemClick, maxTargets, currentSelectedCount, onLimitReached)
			}
		}
	}

	// 设置群组命中副标题（目标id -> 文案）
	fun setGroupSearchSubtitles(subtitles: Map<Long, String>) {
		// Equal maps skip the rebind, and the copy keeps later changes to the caller's map from
		// reaching the adapter.
		if (groupSearchSubtitles == subtitles) return
		groupSearchSubtitles = subtitles.toMap()
		// Subtitles are not part of ShareTarget, so DiffUtil cannot see them and every row has to
		// be rebound explicitly.
		notifyItemRangeChanged(0, itemCount)
	}
	
	class ShareTagViewHolder(
		private val binding: ItemShareTagBinding,
		private val onItemClick: (ShareTarget, Boolean) -> Boolean,
		private val maxTargets: Int,
		private val currentSelectedCount: () -> Int,
		private val onLimitReached: ((Int) -> Unit)?
	) : RecyclerView.ViewHolder(binding.root) {
		
		fun bind(target: ShareTarget) {
			binding.tvName.text = target.name
			setupClickListener(target)
		}
		
		private fun setupClickListener(target: ShareTarget) {
			// A disabled root view does not react to touch clicks, and it shows the grey circle
			// instead of a checkbox.
			binding.root.isEnabled = target.enable
			
			if (!target.enable) {
				binding.ivSelected.setImageResource(DrawableResourceIds.bg_circle_b3bacb)
			} else {
				updateSelectedState(target.selected)
			}
			
			binding.root.setOnClickListener {
				handleItemClick(target)
			}
		}
		
		private fun handleItemClick(target: ShareTarget) {
			val newSelectedState = !target.selected
			
			// 如果是取消选择，直接允许
			if (target.selected) {
				// The icon flips before onItemClick runs, and the callback's return value is
				// ignored here.
				updateSelectedState(newSelectedState)
				onItemClick(target.copy(selected = newSelectedState), newSelectedState)
				return
			}
			
			// 如果要选择新项，先检查是否超过最大数量
			if (maxTargets > 0 && currentSelectedCount() >= maxTargets) {
				// 已达到最大数量，触发提示回调
				onLimitReached?.invoke(maxTargets)
				// Example: with maxTargets 9 and currentSelectedCount returning 9, tapping an
				// unselected row only calls onLimitReached(9); onItemClick is not called and the
				// icon stays unchecked.
				return
			}
			
			// 询问是否允许选择
			val allowed = onItemClick(target.copy(selected = newSelectedState), newSelectedState)
			
			// 只有在允许的情况下才更新UI状态
			if (allowed) {
				updateSelectedState(newSelectedState)
			}
		}
		
		private fun updateSelectedState(selected: Boolean) {
			binding.ivSelected.setImageResource(
				if (selected) DrawableResourceIds.checkbox_checked else DrawableResourceIds.checkbox_unchecked
			)
		}
	}
	
	class ShareTargetViewHolder(
		private val binding: ItemShareTargetBinding,
		private val onItemClick: (ShareTarget, Boolean) -> Boolean, // 返回是否允许选择
		private val maxTargets: Int,
		private val currentSelectedCount: () -> Int,
		private val onLimitReached: ((Int) -> Unit)?
	) : RecyclerView.ViewHolder(binding.root) {
		
		fun bind(target: ShareTarget, matchedNames: String) {
			// remarkName is used only when it is non-empty and differs from name; for example
			// remarkName "Bob" with name "Robert" shows "Bob", while an empty remarkName shows
			// "Robert".
			binding.tvName.text = if (target.remarkName.isNotEmpty() && target.remarkName != target.name) {
				target.remarkName
			} else {
				target.name
			}
			
			// 显示命中副标题
			binding.tvMatchedName.text = matchedNames
			// Reusing the subtitle text as contentDescription lets screen readers announce the
			// search match.
			binding.tvMatchedName.contentDescription = matchedNames
			binding.tvMatchedName.visibility = if (matchedNames.isNotEmpty()) View.VISIBLE else View.GONE

			// 始终显示头像
			binding.ivAvatar.visibility = View.VISIBLE
			// Groups and people use different placeholder types.
			GlideUtil.displayImage(
				itemView.context,
				target.avatar,
				binding.ivAvatar,
				placeholderType = if (target.isGroup) ImagePlaceholder.GROUP else ImagePlaceholder.AVATAR
			)
			
			setupClickListener(target)
		}
		
		fun setupClickListener(target: ShareTarget) {
			binding.root.isEnabled = target.enable
			
			if (!target.enable) {
				binding.ivSelected.setImageResource(DrawableResourceIds.bg_circle_b3bacb)
			} else {
				updateSelectedState(target.selected)
			}
			
			binding.root.setOnClickListener {
				handleItemClick(target)
			}
		}
		
		fun handleItemClick(target: ShareTarget) {
			val newSelectedState = !target.selected
			
			// 如果是取消选择，直接允许
			if (target.selected) {
				updateSelectedState(newSelectedState)
				onItemClick(target.copy(selected = newSelectedState), newSelectedState)
				return
			}
			
			// 如果要选择新项，先检查是否超过最大数量
			if (maxTargets > 0 && currentSelectedCount() >= maxTargets) {
				// 已达到最大数量，触发提示回调
				onLimitReached?.invoke(maxTargets)
				return
			}
			
			// 询问是否允许选择
			val allowed = onItemClick(target.copy(selected = newSelectedState), newSelectedState)
			
			// 只有在允许的情况下才更新UI状态
			if (allowed) {
				updateSelectedState(newSelectedState)
			}
		}
		
		fun updateSelectedState(selected: Boolean) {
			binding.ivSelected.setImageResource(
				if (selected) DrawableResourceIds.checkbox_checked else DrawableResourceIds.checkbox_unchecked
			)
		}
	}

	class DiffCallback : DiffUtil.ItemCallback<ShareTarget>() {
		/**
		 * A user, a group and a tag that share an id are still treated as separate rows.
		 */
		override fun areItemsTheSame(oldItem: ShareTarget, newItem: ShareTarget): Boolean {
			return oldItem.id == newItem.id && 
				oldItem.isGroup == newItem.isGroup && 
				oldItem.isTag == newItem.isTag
		}
		
		override fun areContentsTheSame(oldItem: ShareTarget, newItem: ShareTarget): Boolean {
			// Contents are compared with ShareTarget's equals; when it reports a difference,
			// DiffUtil rebinds that row in place.
			return oldItem == newItem
		}
	}
}
