/*
 * Shows call participants in a RecyclerView, one row per participant with name, avatar, mic icon,
 * speaking indicator and a pending mask for invited users. DiffUtil matches rows by userId. When
 * only the mute, speaking or status fields changed, the callback emits a list of change tags, and
 * the payload bind path applies them to the existing row instead of running a full bind. Full
 * binds also apply a shared row height set through setItemHeight, and changing that height forces
 * every row to rebind.
 */
package app.callui

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.core.call.domain.model.CallParticipant
import com.meldatra.core.call.domain.model.ParticipantStatus
import com.meldatra.core.utils.GlideUtil
import com.meldatra.sdk.ColorIds
import com.meldatra.sdk.DrawableResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.ItemGroupCallParticipantBinding
import timber.log.Timber

class ParticipantAdapter : ListAdapter<CallParticipant, ParticipantAdapter.ParticipantViewHolder>(ParticipantDiffCallback()) {

    /**
     * Row height in pixels applied by bind; 0 means unset, and rows then keep the height from the
     * inflated layout.
     */
    private var itemHeight = 0

    fun bindParticipant(holder: ParticipantViewHolder, position: Int) {
        val participant = getItem(position)
        holder.bind(participant, position)
    }

    /**
     * An empty payload list goes to the base RecyclerView implementation, which forwards to the
     * two-argument onBindViewHolder and so to a full bind; otherwise the payloads only refresh the
     * views they name.
     */
    fun bindParticipantWithPayloads(holder: ParticipantViewHolder, position: Int, payloads: MutableList<Any>) {
        Timber.d("onBindViewHolder position:$position, with payloads: $payloads")
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            holder.partialUpdate(getItem(position), payloads)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParticipantViewHolder {
        // attachToParent is false because RecyclerView attaches the row itself during layout.
        val binding = ItemGroupCallParticipantBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ParticipantViewHolder(binding)
    }

    fun setItemHeight(height: Int) {
        Timber.d("setItemHeight: $height")
        // Equal heights are skipped to avoid a needless full rebind; a new value has to reach
        // every visible row, so all items are marked changed.
        if (this.itemHeight != height) {
            this.itemHeight = height
            notifyDataSetChanged()
        }
    }

    override fun onBindViewHolder(holder: ParticipantViewHolder, position: Int) {
        bindParticipant(holder, position)
    }

    override fun onBindViewHolder(
        holder: ParticipantViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        bindParticipantWithPayloads(holder, position, payloads)
    }

    /**
     * Inner so that bind can read the adapter's itemHeight.
     */
    inner class ParticipantViewHolder(
        private val binding: ItemGroupCallParticipantBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(participant: CallParticipant, position: Int): Unit = with(binding) {
            // Only a positive height overrides the layout, so rows keep their inflated height
            // until setItemHeight has been called.
            if (itemHeight > 0) {
                val params = root.layoutParams
                params.height = itemHeight
                root.layoutParams = params
            }

            // The local participant is labelled with the localized "you" string instead of their
            // userName.
            tvName.text = if (participant.isMe()) itemView.context.getString(StringResources.you) else participant.userName

            // Set background color based on position pattern
            val half = position / 2
            // Alternate by position parity, flipped for every other pair of positions
            if (position % 2 == 0) {
                // Traced through both checks, positions 0 and 3 get color_9f9d9d and positions 1
                // and 2 get color_848484; the cycle repeats every four, so 4 matches 0 and 7
                // matches 3.
                if (half % 2 == 0) {
                    ivAvatar.setBackgroundResource(ColorIds.color_9f9d9d)
                } else {
                    ivAvatar.setBackgroundResource(ColorIds.color_848484)
                }
            } else {
                if (half % 2 == 0) {
                    ivAvatar.setBackgroundResource(ColorIds.color_848484)
                } else {
                    ivAvatar.setBackgroundResource(ColorIds.color_9f9d9d)
                }
            }

            // A null avatar URL is passed to GlideUtil as an empty string.
            GlideUtil.displayImage(itemView.context, participant.userAvatar ?: "", ivAvatar)

            // Handle participant status: INVITED (waiting/pending) vs CONNECTED (joined)
            if (participant.participantStatus == ParticipantStatus.INVITED) {
                // Participant is INVITED - show pending state
                viewMask.visibility = View.VISIBLE
                lottieView.visibility = View.VISIBLE
                // Hidden directly rather than through updateMicIcon, which always makes the icon
                // visible.
                ivMicStatus.visibility = View.GONE
                ivSpeaking.visibility = View.GONE
                Timber.d("Participant ${participant.userName} is INVITED (waiting)")

            } else if (participant.participantStatus == ParticipantStatus.CONNECTED) {
                // Participant has CONNECTED - show normal avatar and state
                viewMask.visibility = View.GONE
                // Status values other than INVITED and CONNECTED match neither branch, so the
                // mask, animation and icons keep whatever this recycled holder showed before.
                lottieView.visibility = View.GONE

                updateMicIcon(participant.isMuted)
                // A muted participant is never shown as speaking, even while isSpeaking is still
                // true.
                updateSpeakingState(participant.isSpeaking && !participant.isMuted)
                Timber.d("Participant ${participant.userName} is CONNECTED, isMuted=${participant.isMuted}, isSpeaking=${participant.isSpeaking}")
            }
        }

        /**
         * Each payload is expected to be a tag list built by getChangePayload. One row may receive
         * several such lists, and any payload that is not a List is ignored. Values are read from
         * the current participant, so the tags only decide which views to refresh.
         */
        fun partialUpdate(participant: CallParticipant, payloads: List<Any>): Unit = with(binding) {
            for (payload in payloads) {
                if (payload is List<*>) {
                    for (changed in payload) {
                        // Tags other than the three below match no branch and have no effect.
                        when (changed) {
                            "mute" -> {
                                updateMicIcon(participant.isMuted)
                                Timber.d("Partial update: MUTE for ${participant.userName}, isMuted=${participant.isMuted}")
                            }
                            "speaking" -> {
                                updateSpeakingState(participant.isSpeaking && !participant.isMuted)
                                Timber.d("Partial update: SPEAKING for ${participant.userName}, isSpeaking=${participant.isSpeaking}")
                            }
                            "status" -> {
                                // Applies the same visibility rules as the full bind for INVITED
                                // and CONNECTED.
                                if (participant.participantStatus == ParticipantStatus.INVITED) {
                                    viewMask.visibility = View.VISIBLE
                                    lottieView.visibility = View.VISIBLE
                                    ivMicStatus.visibility = View.GONE
                                    ivSpeaking.visibility = View.GONE
                                } else if (participant.participantStatus == ParticipantStatus.CONNECTED) {
                                    viewMask.visibility = View.GONE
                                    lottieView.visibility = View.GONE
                                    updateMicIcon(participant.isMuted)
                                    updateSpeakingState(participant.isSpeaking && !participant.isMuted)
                                }
                                Timber.d("Partial update: STATUS for ${participant.userName}, status=${participant.participantStatus}")
                            }
                        }
                    }
                }
            }
        }

        /**
         * The INVITED paths hide the mic icon by setting its visibility directly after this would
         * have shown it, so they do not call this.
         */
        fun updateMicIcon(isMuted: Boolean) {
            binding.ivMicStatus.apply {
                visibility = View.VISIBLE
                setImageResource(
                    if (isMuted) DrawableResourceIds.ic_mic_off
                    else DrawableResourceIds.ic_mic_on
                )
            }
        }

        fun updateSpeakingState(isSpeaking: Boolean): Unit = with(binding) {
            // The mic icon is tinted green while speaking and foreground_secondary otherwise, so
            // the tint and the speaking indicator always change together.
            ivMicStatus.imageTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    itemView.context,
                    if (isSpeaking)
                        ColorIds.color_green_500
                    else
                        ColorIds.foreground_secondary
                )
            )

            ivSpeaking.visibility = if (isSpeaking) View.VISIBLE else View.GONE
        }
    }

    class ParticipantDiffCallback : DiffUtil.ItemCallback<CallParticipant>() {
        override fun areItemsTheSame(oldItem: CallParticipant, newItem: CallParticipant): Boolean {
            // Identity is userId alone, so a participant whose other fields change stays the same
            // row and can be updated in place.
            return oldItem.userId == newItem.userId
        }

        override fun areContentsTheSame(oldItem: CallParticipant, newItem: CallParticipant): Boolean {
            // A difference in any of these seven fields makes DiffUtil ask getChangePayload for a
            // payload and rebind the row.
            return oldItem.userId == newItem.userId &&
                    oldItem.userName == newItem.userName &&
                    oldItem.userAvatar == newItem.userAvatar &&
                    oldItem.isMuted == newItem.isMuted &&
                    oldItem.isLocalUser == newItem.isLocalUser &&
                    oldItem.participantStatus == newItem.participantStatus &&
                    oldItem.isSpeaking == newItem.isSpeaking
        }

        override fun getChangePayload(oldItem: CallParticipant, newItem: CallParticipant): Any? {
            if (oldItem.userName != newItem.userName ||
                oldItem.userAvatar != newItem.userAvatar ||
                oldItem.isLocalUser != newItem.isLocalUser
            ) return null
            val changes = mutableListOf<String>()
            // Example: isMuted false to true and isSpeaking true to false with the same status
            // gives ["mute", "speaking"].
            if (oldItem.isMuted != newItem.isMuted) changes.add("mute")
            if (oldItem.isSpeaking != newItem.isSpeaking) changes.add("speaking")
            if (oldItem.participantStatus != newItem.participantStatus) changes.add("status")
            // Returns null when the name, avatar or local flag changed, even alongside other
            // changes. That leads to an empty payload list and a full bind.
            return if (changes.isEmpty()) null else changes
        }
    }
}
