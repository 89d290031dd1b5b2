/*
 * Shows one chat message from MessageDetailViewModel full-screen: text in svTextContent, images in
 * ivContent, video in an ExoPlayer attached to playerView, and files through a separate preview
 * flow. observeData collects chatPreviewState to colour the screen (background_base for types 101,
 * 105 and 106, background_black otherwise) and pick the content view. For type 105 it asks the
 * view model for a file preview, whose filePreviewState is collected on its own. The toolbar
 * buttons delete, save, forward or share whatever messageDetailViewModel.message holds at click
 * time. The player and gesture detector are created while the view exists and are released or
 * cleared in onDestroyView; onPause only stops playback.
 */
package com.meldatra.ui.chat.messageDetail

import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.core.entity.kotlin.ForwardMessageItem
import com.meldatra.core.entity.kotlin.UrlItem
import com.meldatra.core.utils.GlideUtil
import com.meldatra.core.utils.ImagePlaceholder
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.core.utils.TimeFormatter
import com.meldatra.core.utils.Utils
import com.meldatra.openim.bridge.OpenIMFileUrlResolver
import com.meldatra.openim.bridge.OpenIMMediaDataSource
import com.meldatra.openim.bridge.OpenIMMediaTransport
import com.meldatra.sdk.ColorIds
import com.meldatra.sdk.DrawableResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentMessageDetailBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.share.UnifiedShareNavigationHelper
import com.meldatra.ui.utils.ChatFeature
import com.meldatra.ui.chat.room.showSaveTip
import com.meldatra.ui.utils.DialogUtils
import com.meldatra.ui.utils.DownloadUtils
import com.meldatra.ui.utils.PermissionHelper
import com.meldatra.ui.utils.RevokeChecker
import com.meldatra.ui.utils.ShareItem
import com.meldatra.ui.utils.ShareManager
import com.meldatra.ui.utils.UiExtensions
import app.chat.util.isMigratedMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import androidx.core.content.ContextCompat
import timber.log.Timber

/**
 * View access goes through the nullable bindings from BaseFragment, via bindings?. or an early
 * return, so callbacks that arrive after the view is gone skip their view work.
 */
class MessageDetailFragment : BaseFragment<FragmentMessageDetailBinding>() {
    /**
     * Supplies the message, chatSessionId, role, groupId, roomName, hideDelete flag and the
     * chatPreviewState and filePreviewState flows this fragment reads.
     */
    private val messageDetailViewModel: MessageDetailViewModel by viewModel()
    /**
     * Koin builds the helper with the hosting activity and this fragment as parameters. The
     * delegate resolves on first use, so requireActivity() runs then and needs an attached
     * fragment.
     */
    private val permissionHelper: PermissionHelper by inject { parametersOf(requireActivity(), this) }
    /**
     * Null until initPlayer runs. Each initPlayer call replaces it, and onDestroyView releases it
     * and sets it back to null.
     */
    private var player: ExoPlayer? = null
    /**
     * Created in setupPlayerViewGesture and fed every touch event on playerView; set to null in
     * onDestroyView.
     */
    private var playerGestureDetector: GestureDetector? = null


    /**
     * Glide listener attached only to the file-image preview load (the ImagePreview state). On
     * failure it swaps in the load-fail panel. Both callbacks return false, so Glide still does
     * its own target handling.
     */
    class ImageLoadListener(private val fragment: MessageDetailFragment) : RequestListener<Drawable> {

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            // Glide can call back after the fragment is no longer added; this check keeps the
            // view-model lookup and view changes from running then.
            if (!fragment.isAdded) return false
            fragment.showLoadFailView(fragment.messageDetailViewModel.message)
            return false
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            fragment.isAdded
            return false
        }
    }


    /**
     * One listener shared by every player initPlayer builds. It is added there after prepare, and
     * removed before release both in initPlayer and in onDestroyView.
     */
    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            when (playbackState) {
                // When a clip finishes, restartPlayer seeks to position 0 and clears
                // playWhenReady, so the video stops at its start instead of looping.
                Player.STATE_ENDED -> {
                    Timber.d("onPlaybackStateChanged: ${"Ended"}")
                    restartPlayer()
                }

                Player.STATE_READY -> {
                    Timber.d("onPlaybackStateChanged: ${"Ready"}")
                }
            }
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            Timber.d("onIsPlayingChanged: $isPlaying")
        }
    }

    /**
     * BaseFragment calls this to create the binding; attachToRoot is passed through unchanged.
     */
    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean
    ): FragmentMessageDetailBinding {
        return FragmentMessageDetailBinding.inflate(inflater, container, attachToRoot)
    }

    /**
     * setupUI is empty. setupListeners and setupPlayerViewGesture wire the views before
     * observeData starts the two collectors that fill them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupUI()

        setupListeners()

        setupPlayerViewGesture()

        observeData()
    }

    private fun setupUI() {
    }

    /**
     * Each handler reads messageDetailViewModel.message when clicked instead of capturing it. Save
     * and forward do nothing when it is null, and share shows an error toast.
     */
    private fun setupListeners() {
        bindings?.apply {
            ivBack.setOnClickListener {
                safeNavigateUp()
            }

            btnDelete.setOnClickListener {
                // A chatSessionId of zero or less sets isC2C: 0 gives true, 42 gives false.
                val isC2C = messageDetailViewModel.chatSessionId <= 0
                val isSelf = messageDetailViewModel.message?.isSelfMessage == true
                // With a null message, isSelf is false and createTime is 0; both are passed to
                // RevokeChecker as they are.
                val createTime = messageDetailViewModel.message?.createTime ?: 0L
                val role = messageDetailViewModel.role
                // When RevokeChecker allows it, the dialog offers both deleteMessage(true)
                // (onDeleteLocal) and deleteMessage(false) (onDeleteRemote). Otherwise only the
                // delete-for-myself choice, deleteMessage(true), is offered.
                if (RevokeChecker.canRevoke(isC2C, isSelf, createTime, role, null)) {
                    // Every delete action calls safeNavigateUp straight after deleteMessage,
                    // without waiting on any result.
                    DialogUtils.showDeleteConfirmDialog(
                        context = requireContext(),
                        onDeleteLocal = {
                            messageDetailViewModel.deleteMessage(true)
                            safeNavigateUp()
                        },
                        onDeleteRemote = {
                            messageDetailViewModel.deleteMessage(false)
                            safeNavigateUp()
                        }
                    )
                } else {
                    DialogUtils.showDeleteMessageDialog(
                        context = requireContext(),
                        title = getString(StringResources.confirm_delete),
                        positiveText = getString(StringResources.delete_for_myself),
                        negativeText = getString(StringResources.cancel),
                        onPositive = {
                            messageDetailViewModel.deleteMessage(true)
                            safeNavigateUp()
                        }
                    )
                }
            }

            // The permission request and the download itself happen in handleSaveClick.
            btnSave.setOnClickListener {
                val message = messageDetailViewModel.message ?: return@setOnClickListener
                handleSaveClick(message)
            }

            // Forwarding takes one of the two paths chosen in handleForwardClick.
            btnForward.setOnClickListener {
                val message = messageDetailViewModel.message ?: return@setOnClickListener
                handleForwardClick(message)
            }

            ivShareExternally.setOnClickListener {
                // Launched in the view's lifecycle scope, so it is cancelled if the view is
                // destroyed.
                viewLifecycleOwner.lifecycleScope.launch {
                    val message = messageDetailViewModel.message ?: run {
                        // Unlike save and forward, a missing message here shows
                        // no_shareable_content instead of doing nothing.
                        SnackbarToaster.showToast(
                            requireContext(),
                            getString(StringResources.no_shareable_content),
                            type = SnackType.ERROR
                        )
                        return@launch
                    }

                    val contentType = message.contentType
                    Timber.d("Share externally: message=$message, contentType=$contentType")

                    // Content type decides what is shared. 101 and 106 go as plain text, 102 as
                    // image/jpeg, 104 as video/mp4, and 105 with a MIME type from the file name.
                    // Anything else is shared from mediaUrl or displayContent. Every branch shows
                    // no_shareable_content when its source is blank.
                    when (message.contentType) {
                        // text
                        101, 106 -> {
                            val textContent = message.displayContent
                            Timber.d("Share text: $textContent")
                            if (textContent.isNotBlank()) {
                                ShareManager.share(
                                    requireContext(),
                                    listOf(ShareItem(text = textContent)),
                                    asAttachmentForRemoteUrl = false
                                )
                            } else {
                                SnackbarToaster.showToast(
                                    requireContext(),
                                    getString(StringResources.no_shareable_content),
                                    type = SnackType.ERROR
                                )
                            }
                        }

                        // image
                        102 -> {
                            // The image shared is pictureElem.sourceUrl, not the mediaUrl the
                            // viewer shows. A null pictureElem becomes an empty string and reaches
                            // the error toast.
                            val imageUrl = message.pictureElem?.sourceUrl ?: ""
                            Timber.d("Share image: $imageUrl")
                            if (imageUrl.isNotBlank()) {
                                // isMigratedMessage becomes needsRequestHeaders here. The same
                                // flag is used as skipUrlResolve and localCache elsewhere in this
                                // fragment.
                                val needReq = message.isMigratedMessage
                                // In this handler asAttachmentForRemoteUrl is true for every URL
                                // share and false for every text share.
                                ShareManager.share(
                                    requireContext(),
                                    listOf(
                                        ShareItem(
                                            url = imageUrl,
                                            mimeType = "image/jpeg",
                                            needsRequestHeaders = needReq
                                        )
                                    ),
                                    asAttachmentForRemoteUrl = true
                                )
                            } else {
                                SnackbarToaster.showToast(
                                    requireContext(),
                                    getString(StringResources.no_shareable_content),
                                    type = SnackType.ERROR
                                )
                            }
                        }

                        // video
                        104 -> {
                            // Uses videoElem.videoUrl; a null videoElem yields an empty string and
                            // the error toast.
                            val videoUrl = message.videoElem?.videoUrl ?: ""
                            Timber.d("Share video: $videoUrl")
                            if (videoUrl.isNotBlank()) {
                                val needReq = message.isMigratedMessage
                                ShareManager.share(
                                    requireContext(),
                                    listOf(
                                        ShareItem(
                                            url = videoUrl,
                                            mimeType = "video/mp4",
                                            needsRequestHeaders = needReq
                                        )
                                    ),
                                    asAttachmentForRemoteUrl = true
                                )
                            } else {
                                SnackbarToaster.showToast(
                                    requireContext(),
                                    getString(StringResources.no_shareable_content),
                                    type = SnackType.ERROR
                                )
                            }
                        }

                        // file
                        105 -> {
                            // Both a null and a blank sourceUrl go to the error toast; fileName
                            // may be null.
                            val fileUrl = message.fileElem?.sourceUrl
                            val fileName = message.fileElem?.fileName
                            if (fileUrl != null && fileUrl.isNotBlank()) {
                                // getFileTypeFromName gets fileName when it is non-null, otherwise
                                // the URL string. For example, a null fileName with a URL ending
                                // in a.zip types the share from the URL.
                                val mimeType = ShareManager.getMimeTypeForFileType(
                                    ShareManager.getFileTypeFromName(fileName ?: fileUrl)
                                )
                                val needReq = message.isMigratedMessage
                                ShareManager.share(
                                    requireContext(),
                                    listOf(
                                        ShareItem(
                                            url = fileUrl,
                                            mimeType = mimeType,
                                            needsRequestHeaders = needReq
                                        )
                                    ),
                                    asAttachmentForRemoteUrl = true
                                )
                            } else {
                                SnackbarToaster.showToast(
                                    requireContext(),
                                    getString(StringResources.no_shareable_content),
                                    type = SnackType.ERROR
                                )
                            }
                        }

                        else -> {
                            // Falls back to displayContent when mediaUrl is null. A value starting
                            // with http is shared as a URL attachment, anything else as text. For
                            // example, a null mediaUrl with displayContent "hello" shares the text
                            // hello.
                            val url = message.mediaUrl ?: message.displayContent
                            Timber.d("Share other type: $url")
                            if (url.isNotBlank()) {
                                if (url.startsWith("http") || url.startsWith("https")) {
                                    val needReq = message.isMigratedMessage
                                    ShareManager.share(
                                        requireContext(),
                                        listOf(ShareItem(url = url, needsRequestHeaders = needReq)),
                                        asAttachmentForRemoteUrl = true
                                    )
                                } else {
                                    ShareManager.share(
                                        requireContext(),
                                        listOf(ShareItem(text = url)),
                                        asAttachmentForRemoteUrl = false
                                    )
                                }
                            } else {
                                SnackbarToaster.showToast(
                                    requireContext(),
                                    getString(StringResources.no_shareable_content),
                                    type = SnackType.ERROR
                                )
                            }
                        }
                    }
                }
            }

            // A single tap on the image closes the viewer.
            ivContent.setOnViewTapListener { _, _, _ ->
                safeNavigateUp()
            }

            // Only the vertical delta of each drag callback counts. Its absolute value must exceed
            // 100, so dy -120 closes the viewer, dy 80 does not, and dx is ignored.
            ivContent.setOnViewDragListener { dx, dy ->
                if (kotlin.math.abs(dy) > 100) {
                    safeNavigateUp()
                }
            }
        }
    }

    /**
     * Swipe-to-close for the video, the counterpart of the image drag listener. The listener
     * records the down position itself because onScroll's e1 parameter may be null.
     */
    private fun setupPlayerViewGesture() {
        playerGestureDetector = GestureDetector(
            requireContext(),
            object : GestureDetector.SimpleOnGestureListener() {
                // Set on each down event; onScroll reads it to measure vertical travel from where
                // the touch began.
                var downY = 0f
                val swipeThreshold = 200f
                override fun onDown(e: MotionEvent): Boolean {
                    downY = e.y
                    // Returning false lets the touch listener below return false for the down
                    // event, so playerView's own touch handling still receives it.
                    return false
                }

                override fun onScroll(
                    e1: MotionEvent?,
                    e2: MotionEvent,
                    distanceX: Float,
                    distanceY: Float
                ): Boolean {
                    // Vertical travel uses the saved downY; horizontal travel uses e1, or 0 when
                    // e1 is null. The viewer closes only on a mostly vertical move longer than
                    // swipeThreshold. deltaY 250 with deltaX 40 closes it, while deltaY 250 with
                    // deltaX 300, or deltaY 150, does not.
                    val deltaY = e2.y - downY
                    val deltaX = e2.x - (e1?.x ?: 0f)
                    if (kotlin.math.abs(deltaY) > kotlin.math.abs(deltaX) && kotlin.math.abs(deltaY) > swipeThreshold) {
                        safeNavigateUp()
                        // The scroll is consumed once navigation has been requested.
                        return true
                    }
                    return false
                }
            }
        )

        // The listener returns the detector's result, so events the detector leaves unhandled fall
        // through to playerView.
        bindings?.playerView?.apply {
            setOnTouchListener { _, event ->
                playerGestureDetector?.onTouchEvent(event) ?: false
            }
        }
    }

    /**
     * Starts two independent collectors in the view lifecycle scope: chatPreviewState sets
     * colours, buttons and the main content view, and filePreviewState handles the file preview.
     * Both stop when the view is destroyed.
     */
    private fun observeData() {
        viewLifecycleOwner.lifecycleScope.launch {
            messageDetailViewModel.chatPreviewState.collect {
                Timber.d("observeData chatPreviewState: ${messageDetailViewModel.chatSessionId}, ${messageDetailViewModel.groupId}, ${messageDetailViewModel.role}, ${messageDetailViewModel.message}")
                // A null state leaves the screen unchanged.
                if (it != null) {
                    // For files the preview request goes out first, and its result arrives through
                    // filePreviewState. The content-type when below sends 105 to its else branch,
                    // which hides all three content views until that state arrives.
                    if (it.contentType == 105) {
                        messageDetailViewModel.handleFilePreview(
                            requireContext(),
                            it
                        )
                    }

                    // text and file content use the light theme, media the dark one
                    val iconColor =  when (it.contentType) {
                        101,
                        105,
                        106 -> {
                            ContextCompat.getColor(requireContext(), ColorIds.foreground_body)
                        }

                        else -> {
                            ContextCompat.getColor(requireContext(), ColorIds.foreground_inverse)
                        }
                    }
                    val bgColor = when (it.contentType) {
                        101,
                        106,
                        105 -> {
                            ContextCompat.getColor(requireContext(), ColorIds.background_base)
                        }

                        else -> {
                            ContextCompat.getColor(requireContext(), ColorIds.background_black)
                        }
                    }
                    // Colours are resolved before bindings is checked. If the view is gone, the
                    // rest of this emission is skipped, but collection continues with the next
                    // value.
                    val bindings = bindings ?: return@collect
                    bindings.apply {
                        clAll.setBackgroundColor(bgColor)
                        tvTitle.setTextColor(iconColor)
                        tvDate.setTextColor(iconColor)
                        btnDelete.setTextColor(iconColor)
                        btnSave.setTextColor(iconColor)
                        btnForward.setTextColor(iconColor)
                        // Icons follow the same split as the colours; in both branches the status
                        // bar takes the background colour.
                        when (it.contentType) {
                            101,
                            106 ,
                                105-> {
                                btnDelete.setImageResource(DrawableResourceIds.ic_trash_black)
                                btnSave.setImageResource(DrawableResourceIds.ic_save_black)
                                btnForward.setImageResource(DrawableResourceIds.ic_group_share_friend)
                                ivBack.setImageResource(DrawableResourceIds.ic_arrow_left_black)
                                ivShareExternally.setImageResource(DrawableResourceIds.ic_share_externally)
                                requireActivity().window.statusBarColor = bgColor
                            }

                            else -> {
                                btnDelete.setImageResource(DrawableResourceIds.ic_trash_white)
                                btnSave.setImageResource(DrawableResourceIds.ic_save_white)
                                btnForward.setImageResource(DrawableResourceIds.ic_group_share_friend_white)
                                ivBack.setImageResource(DrawableResourceIds.ic_arrow_left_white)
                                ivShareExternally.setImageResource(DrawableResourceIds.ic_share_externally_white)
                                requireActivity().window.statusBarColor = bgColor
                            }
                        }
                    }
                    // Every branch sets all three of svTextContent, ivContent and playerView, so
                    // no view from an earlier emission stays visible; clLoadFail is not changed
                    // here.
                    when (it.contentType) {
                        102 -> {
                            bindings.apply {
                                svTextContent.visibility = View.GONE
                                ivContent.visibility = View.VISIBLE
                                playerView.visibility = View.GONE
                                // Loads mediaUrl (empty when null), with localCache set for
                                // migrated messages. No request listener is attached, so a failed
                                // load here does not open the load-fail panel.
                                GlideUtil.loadImage(
                                    requireContext(),
                                    it.mediaUrl ?: "",
                                    ivContent,
                                    localCache = it.isMigratedMessage,
                                    placeholderType = ImagePlaceholder.GENERAL
                                )
                            }
                        }

                        104 -> {
                            bindings.apply {
                                svTextContent.visibility = View.GONE
                                ivContent.visibility = View.GONE
                                playerView.visibility = View.VISIBLE
                                // initPlayer releases any earlier player first, so a repeated
                                // emission for a video builds a new player and plays it again from
                                // the beginning.
                                initPlayer(it.mediaUrl ?: "", it.isMigratedMessage)
                            }
                        }

                        // Text types show displayContent directly in tvContent.
                        101, 106 -> {
                            bindings.apply {
                                svTextContent.visibility = View.VISIBLE
                                ivContent.visibility = View.GONE
                                playerView.visibility = View.GONE
                                tvContent.text = it.displayContent
                            }
                        }

                        else -> {
                            bindings.apply {
                                svTextContent.visibility = View.GONE
                                ivContent.visibility = View.GONE
                                playerView.visibility = View.GONE
                            }
                        }
                    }
                    // Title and date come from the view model, not the emitted state. With no
                    // message in the view model the date text is null, which shows as empty.
                    bindings.tvTitle.text = messageDetailViewModel.roomName
                    bindings.tvDate.text = messageDetailViewModel.message?.let { msg ->
                        TimeFormatter.formatDayWithClock(requireContext(), msg.sendTime)
                    }
                    // btnDelete hides when hideDelete is set; btnSave is always made visible here.
                    bindings.btnDelete.visibility =
                        if (messageDetailViewModel.hideDelete) View.GONE else View.VISIBLE
                    bindings.btnSave.visibility = View.VISIBLE
                    // When isMessageBurn is set, forward is removed with GONE while the share icon
                    // uses INVISIBLE and keeps its place in the layout.
                    if (it.isMessageBurn) {
                        bindings.btnForward.visibility = View.GONE
                        bindings.ivShareExternally.visibility = View.INVISIBLE
                    } else {
                        bindings.btnForward.visibility = View.VISIBLE
                        bindings.ivShareExternally.visibility = View.VISIBLE
                    }
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            messageDetailViewModel.filePreviewState.collect { state ->
                bindings?.apply {
                    // Every state except IdlePreview sets all four of svTextContent, ivContent,
                    // playerView and clLoadFail, either directly or through showLoadFailView. Each
                    // state therefore fully replaces the last, and IdlePreview leaves the screen
                    // as it is.
                    when (state) {
                        is MessageDetailViewModel.FilePreviewState.ImagePreview -> {
                            svTextContent.visibility = View.GONE
                            ivContent.visibility = View.VISIBLE
                            playerView.visibility = View.GONE
                            clLoadFail.visibility = View.GONE
                            // Unlike the chatPreviewState image path, this load attaches
                            // ImageLoadListener, so a failed image file switches to the load-fail
                            // panel.
                            GlideUtil.loadImage(
                                requireContext(),
                                state.url,
                                ivContent,
                                requestListener = ImageLoadListener(this@MessageDetailFragment),
                                localCache = messageDetailViewModel.message?.let { it.isMigratedMessage } ?: false,
                                placeholderType = ImagePlaceholder.GENERAL
                            )
                        }

                        is MessageDetailViewModel.FilePreviewState.PdfPreview -> {
                            // All four views are hidden; this collector renders nothing for a PDF.
                            svTextContent.visibility = View.GONE
                            ivContent.visibility = View.GONE
                            playerView.visibility = View.GONE
                            clLoadFail.visibility = View.GONE
                        }

                        is MessageDetailViewModel.FilePreviewState.TextPreview -> {
                            svTextContent.visibility = View.VISIBLE
                            ivContent.visibility = View.GONE
                            playerView.visibility = View.GONE
                            clLoadFail.visibility = View.GONE
                            // Reads the whole file into a string on Dispatchers.IO, decoding it as
                            // UTF-8, then sets tvContent on Main. It runs in the fragment's
                            // lifecycleScope rather than the view's, so bindings is checked again
                            // on Main in both the success and failure paths.
                            lifecycleScope.launch(Dispatchers.IO) {
                                try {
                                    // The second argument is isMigratedMessage, or false when
                                    // there is no message, as for localCache above.
                                    val textContent = OpenIMMediaTransport.withStream(
                                        state.url,
                                        messageDetailViewModel.message?.let { it.isMigratedMessage } ?: false
                                    ) { inputStream ->
                                        inputStream.bufferedReader(Charsets.UTF_8).readText()
                                    }
                                    withContext(Dispatchers.Main) {
                                        bindings?.tvContent?.text = textContent
                                    }
                                } catch (e: Exception) {
                                    withContext(Dispatchers.Main) {
                                        if (bindings == null) return@withContext
                                        showLoadFailView(messageDetailViewModel.message)
                                    }
                                }
                            }
                        }

                        is MessageDetailViewModel.FilePreviewState.LoadFailPreview -> {
                            showLoadFailView(messageDetailViewModel.message)
                        }

                        is MessageDetailViewModel.FilePreviewState.IdlePreview -> {}

                        is MessageDetailViewModel.FilePreviewState.LoadingPreview -> {
                            // While loading, only the background shows until a later state
                            // arrives.
                            svTextContent.visibility = View.GONE
                            ivContent.visibility = View.GONE
                            playerView.visibility = View.GONE
                            clLoadFail.visibility = View.GONE
                        }
                    }
                }
            }
        }
    }

    /**
     * Public because ImageLoadListener calls it. It shows clLoadFail with the file name and wires
     * tvMore to open the file's source URL through ACTION_VIEW. With a null message only the
     * visibility changes, and tvFileName and tvMore keep their earlier text and click handler.
     */
    fun showLoadFailView(message: ChatMessageEntity?) {
        bindings?.apply {
            svTextContent.visibility = View.GONE
            ivContent.visibility = View.GONE
            playerView.visibility = View.GONE
            clLoadFail.visibility = View.VISIBLE
            message?.let {
                tvFileName.text = it.fileElem?.fileName ?: ""
                tvMore.setOnClickListener { v ->
                    val url = message.fileElem?.sourceUrl ?: return@setOnClickListener
                    val downloadIntent = Intent(Intent.ACTION_VIEW)
                    // isMigratedMessage is passed as resolveUrl's skipUrlResolve argument before
                    // the URI is handed to the system.
                    downloadIntent.data = Uri.parse(resolveUrl(url, message.isMigratedMessage))
                    startActivity(downloadIntent)
                }
            }
        }
    }


    /**
     * Any exception from building the items or navigating is logged and dropped; the user sees no
     * error.
     */
    private fun handleForwardClick(item: ChatMessageEntity) {
        try {
            Timber.d("handleForwardClick ChatMessageEntity id = ${item.clientMsgID}")
            // 当 hideDelete 为 true 时，转发的是一个 URL 而非数据库消息
            if (messageDetailViewModel.hideDelete) {
                // For example, contentType 104 maps to "video" and 103 to "audio"; 101, 106 and
                // every unlisted type map to "txt".
                val type = when (item.contentType) {
                    102 -> "pic"
                    103 -> "audio"
                    104 -> "video"
                    105 -> "file"
                    else              -> "txt"
                }
                // When mediaUrl is null, the displayContent text is sent in its place as the
                // UrlItem url.
                UnifiedShareNavigationHelper.navigateForUrls(
                    findNavController(),
                    listOf(UrlItem(url = item.mediaUrl ?: item.displayContent, type = type))
                )
            } else {
                // Without hideDelete, the message is forwarded by reference through its
                // clientMsgID and conversationID only.
                UnifiedShareNavigationHelper.navigateForMessages(
                    findNavController(),
                    listOf(
                        ForwardMessageItem(
                            clientMsgID = item.clientMsgID,
                            conversationID = item.conversationID
                        )
                    )
                )
            }
        } catch (e: Exception) {
            Timber.e("Forward failed: ${e.message}")
        }
    }

    /** Resolves a media URL through [OpenIMFileUrlResolver]. */
    private fun resolveUrl(url: String, skipUrlResolve: Boolean = false): String =
        OpenIMFileUrlResolver.resolve(url, skipUrlResolve)


    /**
     * Saving needs the FILE feature permission, and a denial does nothing. Images and videos
     * download from mediaUrl with an empty file name, files from fileElem with their own name, and
     * all other types are ignored.
     */
    private fun handleSaveClick(message: ChatMessageEntity) {
        permissionHelper.requestPermission(
            ChatFeature.FILE,
            object : PermissionHelper.PermissionCallback2 {
                override fun onAllGranted() {
                    // Runs on Dispatchers.IO in the fragment's lifecycleScope, and the same scope
                    // is handed to downloadFileCompat.
                    lifecycleScope.launch(Dispatchers.IO) {
                        try {
                            when (message.contentType) {
                                102, 104 -> {
                                    val url = message.mediaUrl ?: ""
                                    val skipUrlResolve = message.isMigratedMessage
                                    // contentType 102 gives "image"; 104, the only other type in
                                    // this branch, gives "video".
                                    val type = if (message.contentType == 102) "image" else "video"
                                    DownloadUtils.downloadFileCompat(
                                        context = requireContext(),
                                        fileUrl = url,
                                        fileName = "",
                                        fileType = type,
                                        scope = lifecycleScope,
                                        skipUrlResolve = skipUrlResolve,
                                        callback = object : DownloadUtils.DownloadCallback {
                                            // On success, the content-type tip from showSaveTip
                                            // comes first, then the save_success toast.
                                            override fun onSuccess(pathOrUri: String) {
                                                showSaveTip(requireContext(), message.contentType)
                                                SnackbarToaster.showToast(
                                                    requireContext(),
                                                    getString(StringResources.save_success),
                                                    type = SnackType.SUCCESS
                                                )
                                            }
                                            // Image and video failures report save_failed, while
                                            // file failures below report download_failed.
                                            override fun onError(errorMsg: String) {
                                                SnackbarToaster.showToast(
                                                    requireContext(),
                                                    getString(StringResources.save_failed),
                                                    type = SnackType.ERROR
                                                )
                                            }
                                        }
                                    )
                                }

                                105 -> {
                                    val url = message.fileElem?.sourceUrl
                                    val fileName = message.fileElem?.fileName
                                    // A file needs both a URL and a name. If either is missing,
                                    // download_failed is reported and the whole coroutine returns.
                                    if (url == null || fileName == null) {
                                        SnackbarToaster.showToast(
                                            requireContext(),
                                            getString(StringResources.download_failed),
                                            type = SnackType.ERROR
                                        )
                                        return@launch
                                    }
                                    // skipUrlResolve follows isMigratedMessage, as for images and
                                    // video.
                                    val skipUrlResolve = message.isMigratedMessage
                                    DownloadUtils.downloadFileCompat(
                                        context = requireContext(),
                                        fileUrl = url,
                                        fileName = fileName,
                                        fileType = "file",
                                        scope = lifecycleScope,
                                        skipUrlResolve = skipUrlResolve,
                                        callback = object : DownloadUtils.DownloadCallback {
                                            override fun onSuccess(pathOrUri: String) {
                                                showSaveTip(requireContext(), message.contentType)
                                                SnackbarToaster.showToast(
                                                    requireContext(),
                                                    getString(StringResources.save_success),
                                                    type = SnackType.SUCCESS
                                                )
                                            }
                                            override fun onError(errorMsg: String) {
                                                SnackbarToaster.showToast(
                                                    requireContext(),
                                                    getString(StringResources.download_failed),
                                                    type = SnackType.ERROR
                                                )
                                            }
                                        }
                                    )
                                }

                                else -> {}
                            }
                            // The download callbacks report the outcome, including the saved-file tip.
                        } catch (e: Exception) {
                            // Any exception here is logged and reported as
                            // save_failed on the main thread.
                            Timber.e("Download failed: ${e.message}")
                            // The exception was caught on the IO dispatcher, so the toast is
                            // switched to Main.
                            withContext(Dispatchers.Main) {
                                Utils.toast(getString(StringResources.save_failed))
                            }
                        }
                    }
                }

                // Denied permissions are ignored; no message is shown.
                override fun onPermissionDenied(deniedList: List<String>) {}
            })
    }

    /**
     * Always starts from a fresh player: the old one loses its listener and is released before a
     * new ExoPlayer is built. The media source comes from OpenIMMediaDataSource with the
     * skipUrlResolve flag. The listener is added after prepare, and the player is attached to
     * playerView before play sets playWhenReady.
     */
    fun initPlayer(url: String, skipUrlResolve: Boolean = false) {
        // Removing the listener first means only the current player reports to playerListener.
        player?.removeListener(playerListener)
        player?.release()
        player = ExoPlayer.Builder(requireContext()).build()
        val mediaSource = OpenIMMediaDataSource.mediaSource(requireContext(), url, skipUrlResolve)
        player?.apply {
            setMediaSource(mediaSource)
            prepare()
            addListener(playerListener)
        }

        bindings?.playerView?.setPlayer(player)

        play()
    }

    /**
     * pause and play only toggle playWhenReady; the player keeps its position and prepared media.
     */
    private fun pause() {
        player?.playWhenReady = false
    }

    private fun play() {
        player?.playWhenReady = true
    }

    /**
     * seekTo(0) comes before clearing playWhenReady, so the ended player rests at its first
     * position, paused.
     */
    private fun restartPlayer() {
        player?.seekTo(0)
        player?.playWhenReady = false
    }

    /**
     * Public, and used by every dismiss path here: the back button, delete, tap, drag and swipe.
     * It navigates up only while the fragment is added and neither detached nor being removed. Any
     * exception from the nav controller is logged and not rethrown.
     */
    fun safeNavigateUp() {
        try {
            if (isAdded && !isDetached && !isRemoving) {
                findNavController().navigateUp()
            }
        } catch (e: Exception) {
            Timber.d("safeNavigateUp failed: ${e.message}, trying activity.onBackPressed")
        }
    }

    /**
     * Playback is paused rather than released, so the player keeps its position until
     * onDestroyView releases it.
     */
    override fun onPause() {
        super.onPause()
        pause()

        // Called on every pause, whichever status bar colour observeData set.
        UiExtensions.applyLightStatusBar(requireActivity())
    }

    /**
     * Teardown runs before super.onDestroyView. It releases the player and drops the reference,
     * then cancels any Glide request on ivContent through the application-context request manager.
     * It then removes the tap, drag and touch listeners, which capture this fragment, and detaches
     * the player from playerView.
     */
    override fun onDestroyView() {
        player?.removeListener(playerListener)
        player?.release()
        player = null
        bindings?.let {
            Glide.with(it.ivContent.context.applicationContext)
                .clear(it.ivContent)
        }
        bindings?.let {
            it.ivContent.setOnViewTapListener(null)
            it.ivContent.setOnViewDragListener(null)
            it.playerView.setOnTouchListener(null)
            it.playerView.setPlayer(null)
        }
        // The detector's listener holds downY and calls safeNavigateUp; clearing it drops that
        // reference with the view.
        playerGestureDetector = null
        super.onDestroyView()
    }
}
