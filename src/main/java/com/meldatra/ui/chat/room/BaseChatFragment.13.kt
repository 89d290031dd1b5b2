package com.meldatra.ui.chat.room

import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.core.entity.kotlin.Quote
import com.meldatra.core.utils.GlideUtil
import com.meldatra.core.utils.ImagePlaceholder
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.databinding.FragmentBaseChatBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.chat.room.controller.MessageListController
import com.meldatra.ui.chat.room.dialog.MessageOptionsDialogFragment
import com.meldatra.ui.chat.room.quickreply.QuickReplyListener
import com.meldatra.ui.utils.setStartIcon
import messageutils.isMigratedMessage
import messageutils.parseGroupInfo
import messageutils.toQuote
import io.openim.android.sdk.models.Message
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlin.text.isNullOrBlank
import com.meldatra.sdk.ColorIds
import com.meldatra.sdk.DrawableResourceIds
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StringResources

class BaseChatFragment : BaseFragment<FragmentBaseChatBinding>(),
      QuickReplyListener,
    MessageOptionsDialogFragment.MessageOptionsListener {
      private lateinit var quote: Quote
  private var mQuoteChatID: Long = 0
    var mQuoteOpenIMMessage: Message? = null
    private var messageListController: MessageListController? = null
    /** Lookup of the OpenIM message for the currently staged quote. */
    private var quotePreparation: Deferred<Message?>? = null
    /** Compared against a snapshot so a stale lookup can't stamp the wrong message. */
    private var quoteRevision = 0L

    private var mQuoteClientMsgId: String? = null
    private var quoteToJson: String? = null

    private fun showQuote(c: ChatMessageEntity, focusInput: Boolean) {
        // Guest channels never stage a quote.
        if (viewModel.isGuestChannel()) return
        val (restriction, cooldown) = sendRestrictionNow()
        val readOnly = restriction.blocksSending()
        // When sending is restricted, show the hint instead of opening the input.
        if (readOnly && focusInput) {
            sendRestrictionHint(restriction, cooldown)?.let { SnackbarToaster.showToast(requireContext(), it, SnackType.WARNING) }
            return
        }

        // Without a view nothing is staged, so quote, quoteToJson and the ids keep their previous
        // values.
        val b = bindings ?: return

        // The quote is serialized once here, and quoteToJson always matches the quote that is
        // currently shown.
        quote = c.toQuote(gson)
        val json = gson.toJson(quote)
        quoteToJson = json

        // A read-only room still stages the quote when focusInput is false, but keeps the reply
        // bar hidden.
        b.layoutReply.root.visibility = if (readOnly) View.GONE else View.VISIBLE
        updateFunctionButtons(true)
        b.layoutReply.tvNickName.text = c.senderNickname

        if (focusInput) {
            messageListController?.setInputFocused(true)

            onClickInput()
        }

        mQuoteChatID = c.seq
        mQuoteClientMsgId = c.clientMsgID

        // A fresh quote replaces any previous one: discard its in-flight work
        invalidateQuoteWork()
        // Cleared so a send during the lookup cannot pick up the previous quote's message.
        mQuoteOpenIMMessage = null
        // Taken after invalidateQuoteWork so it matches only this quote's lookup.
        val revision = quoteRevision
        val progressView = b.layoutReply.quoteProgress
        progressView.visibility = View.VISIBLE

       // The lookup runs in the view lifecycle scope and is held in quotePreparation. Both writes
       // check the revision snapshot, so a slower lookup for an earlier quote cannot overwrite the
       // message or hide the spinner of a newer one.
       quotePreparation = viewLifecycleOwner.lifecycleScope.async {
           try {
              val opened = viewModel.getQuoteOpenIMMessage(c.clientMsgID, forceRemote = false)
              if (revision == quoteRevision) mQuoteOpenIMMessage = opened
              opened
           } finally {
               // The view may already be destroyed when this runs, so bindings is read again here
               // rather than reusing b.
               if (revision == quoteRevision) bindings?.layoutReply?.quoteProgress?.visibility = View.GONE
           }
         }

        with(b.layoutReply) {
            when (c.contentType) {
                108 -> {
                    ivAvatarAndPhotoAndVideo.visibility = View.GONE
                    tvMessage.text = c.senderNickname
                    tvMessage.setStartIcon(
                        DrawableResourceIds.ic_user_square,
                        tintRes = ColorIds.foreground_secondary,
                        paddingDp = 4
                    )
                }
                110 -> {
                    ivAvatarAndPhotoAndVideo.visibility = View.GONE
                    val groupInfo = c.parseGroupInfo()
                    tvMessage.text = getString(StringResources.group_invite_title, groupInfo.groupName)
                    tvMessage.setStartIcon()
                }
                115 -> {
                    // Uses the face element's data when it is present, otherwise the display
                    // content.
                    val url = c.faceElem?.data ?: c.displayContent
                    GlideUtil.loadImage(
                        requireContext(),
                        url, ivAvatarAndPhotoAndVideo,
                        includeJson = c.isMigratedMessage(),
                        placeholder = ImagePlaceholder.GENERAL
                    )
                    ivAvatarAndPhotoAndVideo.visibility = View.VISIBLE
                    tvMessage.text = getString(StringResources.emo)
                    tvMessage.setStartIcon()
                }
                101, 106 -> {
                    GlideUtil.loadImage(
                        requireContext(),
                        c.senderFaceUrl ?: "", ivAvatarAndPhotoAndVideo,
                        true
                    )
                    ivAvatarAndPhotoAndVideo.visibility = View.VISIBLE
                    tvMessage.text = c.displayContent
                    tvMessage.setStartIcon()
                }
                102 -> {
                    GlideUtil.loadImage(
                        requireContext(),
                        c.pictureElem?.sourceUrl ?: "", ivAvatarAndPhotoAndVideo,
                        includeJson = c.isMigratedMessage(),
                        placeholder = ImagePlaceholder.GENERAL
                    )
                    ivAvatarAndPhotoAndVideo.visibility = View.VISIBLE
                    tvMessage.text = getString(StringResources.picture)
                    tvMessage.setStartIcon()
                }
                103 -> {
                    ivAvatarAndPhotoAndVideo.visibility = View.GONE
                    tvMessage.text = getString(StringResources.audio)
                    tvMessage.setStartIcon(
                        DrawableResourceIds.ic_microphone_bold,
                        tintRes = ColorIds.foreground_secondary,
                        paddingDp = 4
                    )
                }
                104 -> {
                    ivAvatarAndPhotoAndVideo.visibility = View.VISIBLE
                    tvMessage.text = getString(StringResources.video)
                    val snapshotUrl = c.videoElem?.snapshotUrl ?: ""
                    // snapshotUrl is never null after the elvis, so this is a blank check. A blank
                    // snapshot falls back to a thumbnail taken from the video URL.
                    if (!snapshotUrl.isNullOrBlank()) {
                        GlideUtil.loadImage(
                            requireContext(),
                            snapshotUrl, ivAvatarAndPhotoAndVideo,
                            includeJson = c.isMigratedMessage(),
                            placeholder = ImagePlaceholder.GENERAL
                        )
                    } else {
                        GlideUtil.loadVideoThumbnail(
                            c.videoElem?.videoUrl ?: "", ivAvatarAndPhotoAndVideo,
                            includeJson = c.isMigratedMessage()
                        )
                    }
                    tvMessage.setStartIcon()
                }
                105 -> {
                    ivAvatarAndPhotoAndVideo.visibility = View.GONE
                    tvMessage.text = c.fileElem?.fileName
                    tvMessage.setStartIcon(
                        DrawableResourceIds.ic_file,
                        tintRes = ColorIds.foreground_secondary,
                        paddingDp = 4
                    )
                }
                else -> {
                    ivAvatarAndPhotoAndVideo.visibility = View.GONE
                    tvMessage.text = c.displayContent
                    tvMessage.setStartIcon()
                }
            }
        }
    }
    fun showRoomClosedToast(msgRes: Int) {
       bindings?.root?.let { root ->
          root.context?.let { context ->
              val message = context.getString(msgRes)
              SnackbarToaster.showToast(
                  context,
                  message,
                  com.meldatra.core.utils.SnackType.INFO
              )
          }
      }

       // findNavController is only reached while the fragment is attached and the graph has a
       // current destination. The toast above is shown even when no pop happens.
       if (isAdded && findNavController().currentDestination != null) {
           findNavController().popBackStack()
        }
    }

    private fun showSendButton(show: Boolean) {
        // Without a view, the send button's visibility is left unchanged.
        val b = bindings ?: return
        val set = ConstraintSet()
        set.g(b.clBottomBarRight)

        val transition = n0.b_2().apply {
            Z(if (show) 200L else 100L)
        }
        n0.r_2.b(b.clBottomBarRight, transition)

        if (show) {
            set.x(ResourceIds.tv_send, ConstraintSet.VISIBLE)
        } else {
            set.x(ResourceIds.tv_send, ConstraintSet.GONE)
        }

        set.c(b.clBottomBarRight)
    }
}
