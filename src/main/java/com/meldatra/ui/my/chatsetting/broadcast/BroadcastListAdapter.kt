/*
 * Shows broadcast history as a RecyclerView list that mixes time header rows and message rows,
 * with a selection mode for picking messages and inline voice playback. A submitted list of
 * BroadcastListItem is diffed by DiffCallback. getItemViewType routes each entry to one of two
 * view holders, and onBindViewHolder passes in the adapter-wide selection flag and whether the
 * row's historyId is in selectedKeys. Message rows convert their history item to a
 * ChatMessageEntity to find media URLs, then reveal one content area. Voice playback goes through
 * the shared AudioPlayerManager, keyed by the hash code of historyId, and a recycled message row
 * asks the manager to stop that key.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.chat.util.isMigratedMessage
import com.airbnb.lottie.LottieAnimationView
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.core.utils.AudioPlayerManager
import com.meldatra.core.utils.GlideUtil
import com.meldatra.core.utils.ImagePlaceholder
import com.meldatra.openim.mapper.BroadcastContentMapper
import com.meldatra.sdk.DrawableResourceIds
import com.meldatra.sdk.Layout2
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.ui.chat.room.viewholder.formatDuration
import com.meldatra.ui.common.widget.WaveformView

/**
 * The host supplies the callbacks: onItemClick fires for a row tap outside selection mode,
 * onItemLongClick decides whether a long press is consumed, onResendClick backs the send button,
 * and onSelectionChanged receives the new selected count after each toggle.
 */
class BroadcastListAdapter(
    private val audioPlayerManager: AudioPlayerManager,
    private val onItemClick: (BroadcastHistoryUiItem) -> Unit,
    private val onItemLongClick: (BroadcastHistoryUiItem) -> Boolean,
    private val onResendClick: (BroadcastHistoryUiItem) -> Unit,
    private val onSelectionChanged: (Int) -> Unit
) : ListAdapter<BroadcastListItem, RecyclerView.ViewHolder>(DiffCallback()) {

    /**
     * Read only at bind time, so rows pick up a change only when rebound, which is why changing it
     * notifies the whole data set.
     */
    private var selectionMode: Boolean = false
    /**
     * Holds the historyId values of selected message rows and survives submitList calls; only
     * clearSelection and turning selection mode off empty it.
     */
    private val selectedKeys = mutableSetOf<String>()

    fun setSelectionMode(enabled: Boolean) {
        // Returning early on an unchanged value avoids a full rebind, and leaving selection mode
        // drops every selected key, so re-entering it starts with nothing selected.
        if (selectionMode == enabled) return
        selectionMode = enabled
        if (!enabled) {
            selectedKeys.clear()
        }
        // Every row is rebound so checkboxes and send buttons swap visibility and the click
        // listeners capture the new mode.
        notifyDataSetChanged()
    }

    fun getSelectedCount(): Int = selectedKeys.size

    /**
     * Returns a copy, so callers can keep it while later toggles change the live set.
     */
    fun getSelectedItems(): Set<String> = selectedKeys.toSet()

    /**
     * Does not call onSelectionChanged, so a host showing the count has to update it itself.
     */
    fun clearSelection() {
        selectedKeys.clear()
        notifyDataSetChanged()
    }

    /**
     * Flips one id in or out of the set, then rebinds only that row, found by scanning currentList
     * for the matching message row. If no row matches, nothing is redrawn, but the count callback
     * still fires. Example: with a and b selected, toggling b leaves {a} and reports 1.
     */
    fun toggleSelection(item: BroadcastHistoryUiItem) {
        val key = item.historyId
        if (selectedKeys.contains(key)) {
            selectedKeys.remove(key)
        } else {
            selectedKeys.add(key)
        }
        val position = currentList.indexOfFirst { it is BroadcastListItem.MessageItem && it.item.historyId == key }
        if (position >= 0) {
            notifyItemChanged(position)
        }
        onSelectionChanged(selectedKeys.size)
    }

    /**
     * The when covers the sealed class exhaustively, so a new BroadcastListItem subtype will not
     * compile here until it gets a view type.
     */
    override fun getItemViewType(position: Int): Int = when (getItem(position)) {
        is BroadcastListItem.TimeHeaderItem -> VIEW_TYPE_TIME_HEADER
        is BroadcastListItem.MessageItem -> VIEW_TYPE_MESSAGE
    }

    /**
     * The else branch can only be reached if this mapping and getItemViewType get out of step.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_TIME_HEADER -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    Layout2.item_broadcast_time_header,
                    parent,
                    false
                )
                TimeHeaderViewHolder(view)
            }
            VIEW_TYPE_MESSAGE -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    Layout2.item_broadcast_list,
                    parent,
                    false
                )
                MessageViewHolder(view)
            }
            else -> throw IllegalArgumentException("Unknown viewType: $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts rely on getItemViewType having created the matching holder type for this
        // position.
        when (val item = getItem(position)) {
            is BroadcastListItem.TimeHeaderItem -> {
                (holder as TimeHeaderViewHolder).bindTimeHeader(item)
            }
            is BroadcastListItem.MessageItem -> {
                (holder as MessageViewHolder).bindMessage(
                    item.item,
                    selectionMode,
                    selectedKeys.contains(item.item.historyId)
                )
            }
        }
    }

    /**
     * Asks the audio manager to stop playback for the key this row last bound before the holder is
     * reused for other data.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is MessageViewHolder) {
            holder.release()
        }
    }

    private inner class TimeHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The non-null assertion makes a layout without this id fail when the holder is created
         * rather than at bind.
         */
        private val timeText: AppCompatTextView = itemView.findViewById(ResourceIds.tv_time)!!

        fun bindTimeHeader(item: BroadcastListItem.TimeHeaderItem) {
            timeText.text = item.displayText
        }
    }

    /**
     * Every content area view is looked up once here and reused across binds, so bindMessage must
     * reset the visibility of each area on every bind.
     */
    private inner class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val contentText: AppCompatTextView = itemView.findViewById(ResourceIds.tv_content_txt)!!
        private val picContainer: View = itemView.findViewById(ResourceIds.ll_content_pic)!!
        private val picImage: ImageView = itemView.findViewById(ResourceIds.iv_type_pic)!!
        private val videoContainer: View = itemView.findViewById(ResourceIds.ll_content_video)!!
        private val videoThumb: ImageView = itemView.findViewById(ResourceIds.iv_video)!!
        private val videoDuration: AppCompatTextView = itemView.findViewById(ResourceIds.tv_video_seconds)!!
        private val audioContainer: View = itemView.findViewById(ResourceIds.ll_content_audio)!!
        private val fileContainer: View = itemView.findViewById(ResourceIds.ll_content_file)!!
        private val emoContainer: View = itemView.findViewById(ResourceIds.ll_content_emo)!!
        private val emoImage: ImageView = itemView.findViewById(ResourceIds.iv_type_emo)!!
        private val sendAlreadyText: AppCompatTextView = itemView.findViewById(ResourceIds.tv_send_already)!!
        private val sendTargetText: AppCompatTextView = itemView.findViewById(ResourceIds.tv_send_target)!!
        private val sendButton: AppCompatButton = itemView.findViewById(ResourceIds.btn_send)!!
        private val checkBox: android.widget.CheckBox = itemView.findViewById(ResourceIds.checkbox)!!

        /**
         * Views inside the audio area: the play or pause icon, the waveform progress, the time
         * text and a loading animation that takes the icon's place while loading.
         */
        private val otherStatusIcon: ImageView = itemView.findViewById(ResourceIds.iv_other_status)!!
        private val otherWave: WaveformView = itemView.findViewById(ResourceIds.view_other_wave)!!
        private val otherLeftSeconds: AppCompatTextView = itemView.findViewById(ResourceIds.tv_other_left_seconds)!!
        private val lottieView: LottieAnimationView = itemView.findViewById(ResourceIds.lottieView)!!
        private val otherFileText: AppCompatTextView = itemView.findViewById(ResourceIds.tv_other_file)!!

        /**
         * The historyId of the last bound item; release uses it to stop playback for this row's
         * key.
         */
        private var playbackKey: String? = null

        /**
         * Handed to the audio manager when playback starts from this row, and writes straight into
         * this holder's waveform, time text and icon.
         */
        private val playbackListener = object : AudioPlayerManager.PlaybackListener {
            override fun onProgressChanged(progress: Float, positionInSeconds: Int) {
                otherWave.setProgress(progress)
                // During playback the time text shows the current position, replacing the total
                // duration that was set at bind.
                otherLeftSeconds.text = positionInSeconds.formatDuration()
            }

            override fun onStateChanged(state: AudioPlayerManager.PlaybackState) {
                // Resets to the icon-visible state first so each branch only changes what differs;
                // LOADING is the one state that hides the icon and shows the animation.
                lottieView.visibility = View.INVISIBLE
                otherStatusIcon.visibility = View.VISIBLE
                when (state) {
                    AudioPlayerManager.PlaybackState.PLAYING -> {
                        otherStatusIcon.setImageResource(DrawableResourceIds.ic_pause)
                    }
                    AudioPlayerManager.PlaybackState.LOADING -> {
                        lottieView.visibility = View.VISIBLE
                        otherStatusIcon.visibility = View.INVISIBLE
                    }
                    AudioPlayerManager.PlaybackState.PAUSED,
                    AudioPlayerManager.PlaybackState.STOPPED,
                    AudioPlayerManager.PlaybackState.COMPLETED -> {
                        otherStatusIcon.setImageResource(DrawableResourceIds.ic_play_black)
                    }
                    // ERROR gets the same play icon as the stopped states, and no separate error
                    // indicator is shown.
                    AudioPlayerManager.PlaybackState.ERROR -> {
                        otherStatusIcon.setImageResource(DrawableResourceIds.ic_play_black)
                    }
                    else -> Unit
                }
            }
        }

        fun bindMessage(
            item: BroadcastHistoryUiItem,
            isSelectionMode: Boolean,
            isSelected: Boolean
        ) {
            val context = itemView.context
            playbackKey = item.historyId

            // Every area is hidden first because holders are reused; the content branch below then
            // reveals only its own area or the text fallback.
            picContainer.visibility = View.GONE
            videoContainer.visibility = View.GONE
            audioContainer.visibility = View.GONE
            fileContainer.visibility = View.GONE
            emoContainer.visibility = View.GONE
            contentText.visibility = View.GONE

            // The mapper builds a ChatMessageEntity from the raw history fields, so the picture,
            // video, sound and sticker elements can be read from it.
            val chatEntity = BroadcastContentMapper.toChatMessageEntity(
                historyID = item.historyId,
                contentType = item.contentType,
                content = item.content,
                sendTimeMillis = item.sendTimeMillis,
                ex = item.ex
            )

            // Content types: 102 picture, 103 voice, 104 video, 105 file, 115 sticker
            when (item.contentType) {
                102 -> bindPicture(context, item, chatEntity)
                103 -> bindAudio(item, chatEntity, isSelectionMode)
                104 -> bindVideo(context, item, chatEntity)
                105 -> {
                    fileContainer.visibility = View.VISIBLE
                    // ifBlank falls back to the generic file label when the summary is empty or
                    // only whitespace.
                    val summary = item.summary.ifBlank { context.getString(StringResources.broadcast_type_file) }
                    otherFileText.text = summary
                }
                115 -> bindSticker(context, chatEntity)
                else -> {
                    contentText.visibility = View.VISIBLE
                    // For any unlisted type getTypeLabel returns an empty string, so a blank
                    // summary leaves the text row visible but empty.
                    val summary = item.summary.ifBlank { getTypeLabel(context, item.contentType) }
                    contentText.text = summary
                }
            }

            sendAlreadyText.text = context.getString(StringResources.broadcast_send_already)
            // The recipient count is formatted into the localized string as its argument.
            sendTargetText.text = context.getString(StringResources.broadcast_recipient_count, item.targetCount)

            checkBox.visibility = if (isSelectionMode) View.VISIBLE else View.GONE
            checkBox.isChecked = isSelected
            // The checkbox does not take taps itself, so they reach the row listener, which
            // toggles the selection and rebinds the row to update the check.
            checkBox.isClickable = false
            sendButton.visibility = if (isSelectionMode) View.GONE else View.VISIBLE

            // The listeners are reassigned on every bind and capture this bind's isSelectionMode,
            // which is why a mode change rebinds all rows.
            itemView.setOnClickListener {
                if (isSelectionMode) {
                    toggleSelection(item)
                } else {
                    onItemClick(item)
                }
            }
            // The callback's return value decides whether the long press is consumed.
            itemView.setOnLongClickListener { onItemLongClick(item) }
            sendButton.setOnClickListener { onResendClick(item) }
        }

        private fun bindSticker(context: Context, entity: ChatMessageEntity) {
            // A missing or blank sticker path shows the sticker text label instead of an empty
            // image area.
            val imagePath = entity.faceElem?.data
            if (imagePath.isNullOrBlank()) {
                contentText.visibility = View.VISIBLE
                contentText.text = getTypeLabel(context, 115)
                return
            }
            emoContainer.visibility = View.VISIBLE
            GlideUtil.loadImage(
                context = context,
                url = imagePath,
                imageView = emoImage,
                placeholderType = ImagePlaceholder.GENERAL
            )
        }

        private fun bindPicture(context: Context, item: BroadcastHistoryUiItem, entity: ChatMessageEntity) {
            val pictureElem = entity.pictureElem
            // Prefers the snapshot URL and falls back to the source URL when the snapshot is blank
            // or null. Example: a snapshot of "" with a source set gives the source, and a null
            // snapshot also gives the source through the elvis.
            val url = pictureElem?.snapshotUrl?.ifBlank { pictureElem.sourceUrl } ?: pictureElem?.sourceUrl
            if (url.isNullOrBlank()) {
                contentText.visibility = View.VISIBLE
                contentText.text = getTypeLabel(context, 102)
                return
            }
            picContainer.visibility = View.VISIBLE
            GlideUtil.loadImage(
                context = context,
                url = url,
                imageView = picImage,
                localCache = entity.isMigratedMessage,
                placeholderType = ImagePlaceholder.GENERAL
            )
        }

        private fun bindVideo(context: Context, item: BroadcastHistoryUiItem, entity: ChatMessageEntity) {
            val videoElem = entity.videoElem
            // Unlike pictures, video uses only the snapshot URL, so a missing snapshot shows the
            // text label.
            val url = videoElem?.snapshotUrl?.takeIf { it.isNotBlank() }
            if (url.isNullOrBlank()) {
                contentText.visibility = View.VISIBLE
                contentText.text = getTypeLabel(context, 104)
                return
            }
            videoContainer.visibility = View.VISIBLE
            GlideUtil.loadImage(
                context = context,
                url = url,
                imageView = videoThumb,
                localCache = entity.isMigratedMessage,
                placeholderType = ImagePlaceholder.GENERAL
            )
            // The duration is shown only when positive; zero or missing clears the text, so a
            // reused holder does not keep an old value.
            val duration = (entity.videoElem?.duration ?: 0L).toInt()
            videoDuration.text = if (duration > 0) duration.formatDuration() else ""
        }

        private fun bindAudio(
            item: BroadcastHistoryUiItem,
            entity: ChatMessageEntity,
            isSelectionMode: Boolean
        ) {
            audioContainer.visibility = View.VISIBLE
            val soundElem = entity.soundElem
            val url = soundElem?.sourceUrl?.takeIf { it.isNotBlank() }
            val duration = (soundElem?.duration ?: 0L).toInt()
            // A missing or zero duration shows the --:-- placeholder instead of a zero time.
            otherLeftSeconds.text = if (duration > 0) duration.formatDuration() else "--:--"
            // Runs before the early return, so rows without a URL still get the icon state from
            // the manager.
            updatePlayState(item.historyId)
            // Without a playable URL the icon is disabled and its listener removed, because the
            // holder may still carry one from a previous item.
            if (url == null) {
                otherStatusIcon.isEnabled = false
                otherStatusIcon.setOnClickListener(null)
                return
            }
            otherStatusIcon.isEnabled = true
            otherStatusIcon.setOnClickListener {
                // In selection mode the tap is ignored, judged by the mode captured at bind time.
                if (!isSelectionMode) {
                    // The manager key is the hash code of historyId widened to Long;
                    // updatePlayState and release compute the same key, so all three must stay in
                    // step.
                    val key = item.historyId.hashCode().toLong()
                    audioPlayerManager.play(key, url, playbackListener)
                }
            }
        }

        /**
         * Shows pause only when this row's key is the manager's current key and the state is
         * PLAYING. Any other case shows play and resets the waveform to 0, and the time text is
         * left to bindAudio.
         */
        fun updatePlayState(historyId: String) {
            val key = historyId.hashCode().toLong()
            val isCurrent = audioPlayerManager.getCurrentKey() == key
            lottieView.visibility = View.INVISIBLE
            otherStatusIcon.visibility = View.VISIBLE
            if (isCurrent && audioPlayerManager.getPlaybackState() ==
                AudioPlayerManager.PlaybackState.PLAYING
            ) {
                otherStatusIcon.setImageResource(DrawableResourceIds.ic_pause)
            } else {
                otherStatusIcon.setImageResource(DrawableResourceIds.ic_play_black)
                otherWave.setProgress(0f)
            }
        }

        fun release() {
            // Does nothing if the holder was never bound.
            playbackKey?.let { audioPlayerManager.stopPlayback(it.hashCode().toLong()) }
        }

        /**
         * Maps the five known content types to localized labels; any other type yields an empty
         * string.
         */
        private fun getTypeLabel(context: Context, contentType: Int): String {
            return when (contentType) {
                102 -> context.getString(StringResources.broadcast_type_picture)
                104 -> context.getString(StringResources.broadcast_type_video)
                103 -> context.getString(StringResources.broadcast_type_voice)
                105 -> context.getString(StringResources.broadcast_type_file)
                115 -> context.getString(StringResources.broadcast_type_sticker)
                else -> ""
            }
        }
    }

    /**
     * Header rows match by timeMillis and message rows by historyId, and a header never matches a
     * message. Content equality uses the data class equals, which for MessageItem compares the
     * wrapped item.
     */
    private class DiffCallback : DiffUtil.ItemCallback<BroadcastListItem>() {
        override fun areItemsTheSame(oldItem: BroadcastListItem, newItem: BroadcastListItem): Boolean {
            return when {
                oldItem is BroadcastListItem.TimeHeaderItem && newItem is BroadcastListItem.TimeHeaderItem ->
                    oldItem.timeMillis == newItem.timeMillis
                oldItem is BroadcastListItem.MessageItem && newItem is BroadcastListItem.MessageItem ->
                    oldItem.item.historyId == newItem.item.historyId
                else -> false
            }
        }

        override fun areContentsTheSame(oldItem: BroadcastListItem, newItem: BroadcastListItem): Boolean {
            return oldItem == newItem
        }
    }

    companion object {
        /**
         * The values only need to differ, because they are matched between getItemViewType and
         * onCreateViewHolder.
         */
        private const val VIEW_TYPE_TIME_HEADER = 0
        private const val VIEW_TYPE_MESSAGE = 1
    }
}
