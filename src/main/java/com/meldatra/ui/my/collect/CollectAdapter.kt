/*
 * Shows saved Collect items in a RecyclerView, choosing which views to reveal from each item's
 * type string and sending every user choice to the single onAction callback. ListAdapter uses
 * CollectDiffCallback to work out which rows changed when a new list is submitted. Each view
 * holder sets up its click listeners once, in init. Those listeners act on whatever item the
 * latest bind stored, so nothing happens until bind has run. The more button opens a popup. Its
 * options depend on whether the constructor values put the adapter in pick mode, and each option
 * sends one CollectAction and closes the popup.
 */
package com.meldatra.ui.my.collect

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.core.entity.kotlin.Collect
import com.meldatra.core.utils.DurationFormatter
import com.meldatra.core.utils.GlideUtil
import com.meldatra.core.utils.ImagePlaceholder
import com.meldatra.sdk.ColorIds
import com.meldatra.sdk.DrawableResourceIds
import com.meldatra.sdk.databinding.ItemCollectRefineBinding
import com.meldatra.sdk.databinding.PopupCollectMoreBinding
import com.meldatra.ui.chat.room.viewholder.getAudioDurationFromUrl

/**
 * groupId and chatSessionId are checked only against 0, together with broadcastPickMode, to decide
 * whether the popup shows only Send.
 */
class CollectAdapter(
	private val groupId: Long,
	private val chatSessionId: Long,
	private val broadcastPickMode: Boolean,
	private val onAction: (CollectAction) -> Unit
) : ListAdapter<Collect, CollectAdapter.CollectViewHolder>(CollectDiffCallback()) {
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollectViewHolder {
    val binding = ItemCollectRefineBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    return CollectViewHolder(binding)
  }

  override fun onBindViewHolder(holder: CollectViewHolder, position: Int) {
    val collect = getItem(position)
    holder.bind(collect)
  }

  inner class CollectViewHolder(
    private val binding: ItemCollectRefineBinding
  ) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Null until the first bind, and the listeners skip their action while it is null. It is
     * replaced on every bind because RecyclerView reuses holders for different positions.
     */
    private var collect: Collect? = null

    /**
     * The listeners are attached once per holder instead of once per bind. They read collect when
     * clicked, so a reused holder always acts on the item it currently shows.
     */
    init {
      binding.root.setOnClickListener {
        collect?.let { item ->
          onAction(CollectAction.Open(item))
        }
      }
      binding.ivMore.setOnClickListener {
        collect?.let { item ->
          showMorePopup(item)
        }
      }
    }

    fun bind(item: Collect) {
      collect = item

      // Reset visibility
      binding.tvText.visibility = View.GONE
      // A recycled holder keeps the visibility set for its previous item's type, so every content
      // view is hidden again before the branch below shows the ones it needs.
      binding.ivImage.visibility = View.GONE
      binding.ivPlay.visibility = View.GONE
      binding.ivFile.visibility = View.GONE
      binding.tvFile.visibility = View.GONE
      binding.ivFileType.visibility = View.GONE
      binding.clAudioView.visibility = View.GONE
      binding.ivMore.visibility = View.VISIBLE

      // A type other than the four handled here leaves every content view hidden, so the row shows
      // only the more button.
      when (item.type) {
        "txt" -> {
          binding.tvText.visibility = View.VISIBLE
          binding.tvText.text = item.content
        }
        "pic", "video" -> {
          binding.ivImage.visibility = View.VISIBLE
          binding.ivFileType.visibility = View.VISIBLE

          // Show appropriate icon based on type
          val iconRes = if (item.type == "pic") {
            DrawableResourceIds.ic_gallery
          } else {
            DrawableResourceIds.ic_video
          }
          // Pictures and videos share the thumbnail view. Only this badge icon and the play
          // overlay below tell them apart.
          binding.ivFileType.setImageResource(iconRes)

          // Load image thumbnail
          if (item.smallPicturePath.isNotEmpty()) {
            GlideUtil.displayImage(
              context = binding.ivImage.context,
              url = item.smallPicturePath,
              imageView = binding.ivImage,
              placeholderType = ImagePlaceholder.GENERAL
            )
          }

          // Show play button for videos
          if (item.type == "video") {
            binding.ivPlay.visibility = View.VISIBLE
          }
        }
        "file" -> {
          binding.ivFile.visibility = View.VISIBLE
          binding.tvFile.visibility = View.VISIBLE
          binding.tvFile.text = item.content
        }
        "audio" -> {
          binding.clAudioView.visibility = View.VISIBLE
          binding.ivFileType.visibility = View.VISIBLE

          val icon = ContextCompat.getDrawable(binding.root.context, DrawableResourceIds.ic_microphone_bold)?.apply {
            DrawableCompat.setTint(
              this,
              ContextCompat.getColor(binding.root.context, ColorIds.foreground_secondary)
            )
          }
          binding.ivFileType.setImageDrawable(icon)

          // Prefer the stored duration, otherwise read it from the audio URL
          val durationSeconds = item.content.getAudioDurationFromUrl()
          // The stored duration wins when it is positive, and the value parsed from the URL is
          // used only as a fallback. For example, a duration of 75 shows 75 seconds whatever the
          // URL holds. A duration of 0 with an unreadable URL (null) shows 0.
          val displaySeconds = if (item.duration > 0) item.duration.toInt() else (durationSeconds ?: 0)
          binding.tvSeconds.text = DurationFormatter.formatMinutesSeconds(displaySeconds)
        }
      }
    }

    private fun showMorePopup(collect: Collect) {
      // A new popup and binding are built on every tap, and nothing keeps a reference to them
      // after dismissal.
      val popupBinding = PopupCollectMoreBinding.inflate(LayoutInflater.from(binding.root.context))
      val popup = PopupWindow(
        popupBinding.root,
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT,
        true
      )

      // Any one condition is enough to enter pick mode. For example, groupId 0, chatSessionId 5
      // and broadcastPickMode false still gives the Send-only menu. All three at their defaults
      // gives the normal menu.
      if (broadcastPickMode || groupId != 0L || chatSessionId != 0L) {
        // 选择模式：只显示发送
        popupBinding.tvSend.visibility = View.VISIBLE
        popupBinding.forwardDivider.visibility = View.GONE
        popupBinding.tvForward.visibility = View.GONE
        popupBinding.tvCopy.visibility = View.GONE
        popupBinding.copyDivider.visibility = View.GONE
        popupBinding.tvSave.visibility = View.GONE
        popupBinding.saveDivider.visibility = View.GONE
        popupBinding.tvDelete.visibility = View.GONE
        popupBinding.deleteDivider.visibility = View.GONE
      } else {
        // 普通模式：根据收藏类型显示对应操作
        popupBinding.tvSend.visibility = View.GONE
        popupBinding.forwardDivider.visibility = View.GONE
        popupBinding.tvForward.visibility = View.VISIBLE
        popupBinding.tvDelete.visibility = View.VISIBLE
        popupBinding.deleteDivider.visibility = View.VISIBLE

        val isText = collect.type == "txt"
        val isAudio = collect.type == "audio"

        // 文本类型：显示复制；语音类型：不显示复制和保存；其他类型：显示保存
        popupBinding.tvCopy.visibility = if (isText) View.VISIBLE else View.GONE
        popupBinding.copyDivider.visibility = if (isText) View.VISIBLE else View.GONE

        popupBinding.tvSave.visibility = if (isText || isAudio) View.GONE else View.VISIBLE
        popupBinding.saveDivider.visibility = if (isText || isAudio) View.GONE else View.VISIBLE
      }

      // Every option gets a listener whether or not it is visible. A view set to GONE cannot be
      // tapped, so only the options shown can fire.
      popupBinding.tvSave.setOnClickListener {
        onAction(CollectAction.DownloadCollect(collect))
        popup.dismiss()
      }

      popupBinding.tvForward.setOnClickListener {
        onAction(CollectAction.Forward(collect))
        popup.dismiss()
      }

      popupBinding.tvSend.setOnClickListener {
        onAction(CollectAction.Send(collect))
        popup.dismiss()
      }

      popupBinding.tvCopy.setOnClickListener {
        onAction(CollectAction.Copy(collect.content))
        popup.dismiss()
      }

      popupBinding.tvDelete.setOnClickListener {
        onAction(CollectAction.Delete(collect))
        popup.dismiss()
      }

      // Set popup elevation
      popup.elevation = 4f
      // The popup opens anchored below the more button of the row that was tapped.
      popup.showAsDropDown(binding.ivMore)
    }
  }
}
